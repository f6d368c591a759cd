// Stand-in for the platform's scheduled task base: the schedule sets the task id and calls execute with the
// request context and the task's parameters; what the task feeds back is recorded.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.host.HostLog;

public abstract class AbstractTask {
    protected String taskId;

    public abstract void execute(RequestContext rc, Map<String, Object> params) throws KDException;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        HostLog.record("task " + taskId + " progress " + progress + "% " + desc + (customData == null ? "" : " " + customData));
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        HostLog.record("task " + taskId + " data " + customData);
        if (dataListener != null) {
            dataListener.accept(customData);
        }
    }

    private java.util.function.Consumer<Map<String, Object>> dataListener;

    /** Where the schedule keeps what the task feeds back. */
    public void setDataListener(java.util.function.Consumer<Map<String, Object>> dataListener) {
        this.dataListener = dataListener;
    }
}
