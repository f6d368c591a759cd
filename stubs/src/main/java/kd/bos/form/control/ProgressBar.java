// Stand-in for the platform's progress bar. The client polls a started bar on a timer; here "click <bar>" is one
// poll: the listeners set the progress, which is recorded.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.host.HostLog;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        HostLog.record("progress bar " + getKey() + " started");
    }

    public void setPercent(int percent, String text) {
        HostLog.record("progress bar " + getKey() + " " + percent + "% " + text);
    }

    public void stop() {
        HostLog.record("progress bar " + getKey() + " stopped");
    }

    public boolean click() {
        // the client's timer: the server's pool tasks run meanwhile
        kd.bos.threads.ContextThreadPool.runPending();
        for (ProgresssListener l : new ArrayList<>(listeners)) {
            ProgressEvent e = new ProgressEvent(this);
            l.onProgress(e);
            HostLog.record("progress " + getKey() + " " + e.getProgress() + "%");
        }
        return !listeners.isEmpty();
    }
}
