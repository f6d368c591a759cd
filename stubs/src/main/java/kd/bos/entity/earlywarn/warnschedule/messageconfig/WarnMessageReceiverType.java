// Stand-in for the platform's message receiver of a warning schedule: a kind ("field": a user field of the data
// source, "user": a user id) and its value; a JSON bean.
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

public class WarnMessageReceiverType {
    private String type;
    private String value;

    public WarnMessageReceiverType() {
    }

    public WarnMessageReceiverType(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return type + ":" + value;
    }
}
