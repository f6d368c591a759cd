// Stand-in for the platform's design metadata field: its column (blank for a field not stored).
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
