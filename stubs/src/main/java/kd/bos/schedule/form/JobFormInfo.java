// Stand-in for the platform's description of a task a form starts: the task class, the class that hears its
// end (the "click"), its parameters and the page that started it.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

public class JobFormInfo {
    private String taskClassname;
    private String clickClassName;
    private String caption;
    private String parentPageId;
    private Map<String, Object> params = new HashMap<>();

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public String getClickClassName() {
        return clickClassName;
    }

    public void setClickClassName(String clickClassName) {
        this.clickClassName = clickClassName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
