// Stand-in for the platform's client side of the tasks a page follows: a task the page no longer follows is dropped.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.host.HostLog;

public class TaskClientProxy {

    private TaskClientProxy() {
    }

    public static void delTask(IFormView mainView, String taskId) {
        JobForm.remove(taskId);
        HostLog.record("task " + taskId + " done");
    }
}
