// Stand-in for the platform's attachment panel: the launcher's upload action hands it files, and it tells its
// upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public boolean upload(UploadEvent e) {
        uploadListeners.forEach(l -> l.upload(e));
        return !uploadListeners.isEmpty();
    }

    public boolean remove(UploadEvent e) {
        uploadListeners.forEach(l -> l.remove(e));
        return !uploadListeners.isEmpty();
    }
}
