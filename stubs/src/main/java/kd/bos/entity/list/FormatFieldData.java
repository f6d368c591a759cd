// Stand-in for the platform's formatted list cell.
package kd.bos.entity.list;

public class FormatFieldData {
    private final Object fieldValue;

    public FormatFieldData(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public Object getFieldValue() {
        return fieldValue;
    }
}
