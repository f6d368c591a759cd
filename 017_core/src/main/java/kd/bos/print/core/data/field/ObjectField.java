/*
 * Field for any value, with of choosing the most specific field kind for a raw value; values of
 * other types, such as a Double or a Map, become a plain ObjectField.
 */
package kd.bos.print.core.data.field;

/**
 * 打印领域对象
 *
 */
public class ObjectField extends Field<Object> {

    public ObjectField(Object obj) {
        super(obj);
    }

    /**
     * A value as the field of its type (decimal, integer, long, text); null as the null field.
     */
    public static Field of(Object value) {
        // Every null gives the same shared NullField instance rather than a new field.
        if (value == null) {
            return NullField.get();
        } else if (value instanceof java.math.BigDecimal) {
            return new DecimalField((java.math.BigDecimal) value);
        } else if (value instanceof Integer) {
            return new IntegerField((Integer) value);
        } else if (value instanceof Long) {
            return new LongField((Long) value);
        } else if (value instanceof String) {
            return new TextField((String) value);
        }
        return new ObjectField(value);
    }

    /**
     * Skips the base class check, which compares against Object.class and would reject every value
     * but a bare Object; null is accepted here.
     */
    @Override
    public void setValue(Object val){
        this.value = val;
    }

    @Override
    public Class<?> getFieldType() {
        return Object.class;
    }
}
