// Stand-in for the platform's upload listener.
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent e) {
    }

    default void remove(UploadEvent e) {
    }
}
