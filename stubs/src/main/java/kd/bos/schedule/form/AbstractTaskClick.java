// Stand-in for the platform's base of a task's click class: what it knows of the task (its record, the form that
// started it, the portal's main view) when the task's end is reported.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.host.HostView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {
    private String taskId;
    private JobFormInfo jobFormInfo;
    private String progressPageId;

    void bind(String taskId, JobFormInfo jobFormInfo) {
        this.taskId = taskId;
        this.jobFormInfo = jobFormInfo;
    }

    public void click(ClickEventArgs e) {
    }

    public TaskInfo queryTask() {
        return JobForm.task(taskId);
    }

    public String getTaskId() {
        return taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public IFormView getParentView() {
        return jobFormInfo == null ? null : HostView.page(jobFormInfo.getParentPageId());
    }

    /** The portal's main page; without one, the page that started the task stands for it. */
    public IFormView getMainView() {
        IFormView parent = getParentView();
        if (parent == null) {
            return null;
        }
        return parent.getMainView() != null ? parent.getMainView() : parent;
    }

    public boolean isExistProgressForm() {
        return progressPageId != null && HostView.page(progressPageId) != null;
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }
}
