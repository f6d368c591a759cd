/*
 * Base for typed print values: each holds a raw value and an optional display string, and
 * getShowValue prefers that string when it is not blank. Subclasses name their value class through
 * getFieldType, which setValue checks on every assignment, including the one in the constructor.
 */
package kd.bos.print.core.data.field;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.exception.FieldIllegalException;

public abstract class Field<T> {

    protected T value;

    protected String displayVal;

    private Field() {
    }

    /**
     * setValue runs before the subclass constructor body, so getFieldType must not depend on
     * subclass fields.
     */
    public Field(T val) {
        setValue(val);
    }

    public abstract Class<?> getFieldType();


    public T getValue() {
        return value;
    }

    public Object getShowValue() {
        if (StringUtils.isNotBlank(displayVal)) {
            return displayVal;
        } else {
            return value;
        }
    }

    public void setValue(T val) {
        // The class must match exactly, so a subclass of the declared type fails; a null value
        // throws NullPointerException from getClass before this check is reached.
        if (val.getClass() != getFieldType()) {
            throw new FieldIllegalException(ResManager.loadKDString("数据类型不符合","Field_0",
                    "bos-print-core", new Object[0]));
        }
        this.value = val;
    }

    public String getDisplayVal() {
        return displayVal;
    }

    public void setDisplayVal(String displayVal) {
        this.displayVal = displayVal;
    }

    /**
     * Uses the show value, so when the display string is blank the raw value's text is returned.
     */
    @Override
    public String toString() {
        return getShowValue().toString();
    }
}
