// Stand-in for the platform's design metadata of a field showing a property of a base-data field's row.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataPropField extends Field<Object> {
    private Field<?> controlField;
    private String refDisplayProp;

    public Field<?> getControlField() {
        return controlField;
    }

    public void setControlField(Field<?> controlField) {
        this.controlField = controlField;
    }

    public String getRefDisplayProp() {
        return refDisplayProp;
    }

    public void setRefDisplayProp(String refDisplayProp) {
        this.refDisplayProp = refDisplayProp;
    }
}
