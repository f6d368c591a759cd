/*
 * Number field holding a Long, with addition and ordering on its long value.
 */
package kd.bos.print.core.data.field;

import org.jetbrains.annotations.NotNull;

public class LongField extends NumberField<LongField> {

    public LongField() {
        this(0L);
    }

    public LongField(Long val) {
        super(val);
    }

    @Override
    public Class<?> getFieldType() {
        return Long.class;
    }

    @Override
    public Long getValue() {
        return super.getValue().longValue();
    }

    @Override
    public void add(LongField field) {
        long i = getValue();
        i += field.getValue();
        // setValue re-checks the class; the autoboxed long is a Long, so it passes.
        setValue(i);
    }

    /**
     * The argument is converted with longValue, so a Double 2.7 adds 2 and a BigDecimal loses its
     * fraction; long overflow wraps.
     */
    @Override
    public void addNum(Number val) {
        long num = getValue();
        num += val.longValue();
        setValue(num);
    }

    @Override
    public void setZero() {
        this.value = 0L;
    }

    @Override
    public int compareTo(@NotNull LongField obj) {
        return this.getValue().compareTo(obj.getValue());
    }
}
