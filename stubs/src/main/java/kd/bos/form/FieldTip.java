// Stand-in for the platform's field tip (a message shown at a field).
package kd.bos.form;

public class FieldTip {
    private final FieldTipType type;
    private final String fieldKey;
    private final String msg;

    public FieldTip(FieldTipType type, String fieldKey, String msg) {
        this.type = type;
        this.fieldKey = fieldKey;
        this.msg = msg;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getMsg() {
        return msg;
    }

    public String toString() {
        return type + " " + fieldKey + ": " + msg;
    }

    public enum FieldTipType {
        Error, Warning, Info
    }
}
