// Stand-in for the platform's starting of a task from a form: the task runs (here at once, on this thread, with the
// request context), its fed-back data is kept with its record, and once it has ended its click class hears of it
// after the current action (as the client's next poll would).
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.host.HostLog;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;

public class JobForm {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();

    private JobForm() {
    }

    static TaskInfo task(String taskId) {
        return taskId == null ? null : TASKS.get(taskId);
    }

    static void remove(String taskId) {
        TASKS.remove(taskId);
    }

    /** Runs the task of a form; returns its id. */
    public static String dispatch(JobFormInfo info, IFormView view) {
        String taskId = "task" + Store.newId();
        TaskInfo taskInfo = new TaskInfo(taskId);
        TASKS.put(taskId, taskInfo);
        HostLog.record("task " + taskId + " started: " + info.getTaskClassname());
        try {
            AbstractTask task = (AbstractTask) Class.forName(info.getTaskClassname()).getDeclaredConstructor().newInstance();
            task.setTaskId(taskId);
            task.setDataListener(data -> taskInfo.setData(JSON.toJSONString(data)));
            task.execute(RequestContext.get(), info.getParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("task " + info.getTaskClassname() + ": " + e, e);
        }
        taskInfo.setTaskEnd(true);
        if (info.getClickClassName() != null) {
            HostView.post(() -> {
                try {
                    AbstractTaskClick click = (AbstractTaskClick) Class.forName(info.getClickClassName())
                        .getDeclaredConstructor().newInstance();
                    click.bind(taskId, info);
                    click.click(new ClickEventArgs(view));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("task click " + info.getClickClassName() + ": " + e, e);
                }
            });
        }
        return taskId;
    }
}
