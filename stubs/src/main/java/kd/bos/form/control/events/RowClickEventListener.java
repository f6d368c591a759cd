// Stand-in for the platform's list row click listener.
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
