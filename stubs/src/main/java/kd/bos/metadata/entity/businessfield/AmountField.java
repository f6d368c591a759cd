// Stand-in for the platform's design metadata of a money field: the currency field that controls it.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class AmountField extends DecimalField {
    private Field<?> controlField;

    public Field<?> getControlField() {
        return controlField;
    }

    public void setControlField(Field<?> controlField) {
        this.controlField = controlField;
    }
}
