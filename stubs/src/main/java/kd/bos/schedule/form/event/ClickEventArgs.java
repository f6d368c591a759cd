// Stand-in for the platform's event a task's click class hears when the user (or the end of the task) opens it.
package kd.bos.schedule.form.event;

import java.util.EventObject;

public class ClickEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public ClickEventArgs(Object source) {
        super(source);
    }
}
