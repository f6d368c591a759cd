// Stand-in for the platform's record of a running task: its id, whether it has ended and the data it fed back
// (JSON).
package kd.bos.schedule.api;

public class TaskInfo {
    private final String id;
    private boolean taskEnd;
    private String data;

    public TaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
