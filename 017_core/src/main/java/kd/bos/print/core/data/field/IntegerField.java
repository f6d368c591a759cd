/*
 * Number field holding an Integer, with addition and ordering on its int value.
 */
package kd.bos.print.core.data.field;

import org.jetbrains.annotations.NotNull;

public class IntegerField extends NumberField<IntegerField> {

    public IntegerField() {
        this(0);
    }

    public IntegerField(Integer val) {
        super(val);
    }

    @Override
    public Class<?> getFieldType() {
        return Integer.class;
    }

    @Override
    public Integer getValue() {
        return super.getValue().intValue();
    }

    @Override
    public void add(IntegerField field) {
        // int arithmetic wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        int i = getValue();
        i += field.getValue();
        setValue(i);
    }

    /**
     * The argument is cut to int first, so a Double 2.7 adds 2 and a Long beyond the int range
     * wraps before the sum; the long sum is then cast back to int.
     */
    @Override
    public void addNum(Number val) {
        long num = getValue();
        num += val.intValue();
        setValue((int)num);
    }

    @Override
    public void setZero() {
        this.value = 0;
    }

    @Override
    public int compareTo(@NotNull IntegerField obj) {
        return this.getValue().compareTo(obj.getValue());
    }
}
