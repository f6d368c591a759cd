// Stand-in for the platform's formatted list cell.
package kd.bos.entity.list;

public class FormatFieldData {
    private final Object fieldValue;

    private Object valueDesc;

    public FormatFieldData(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    /** A cell whose description differs from its value (a combo's caption). */
    public FormatFieldData(Object fieldValue, Object valueDesc) {
        this.fieldValue = fieldValue;
        this.valueDesc = valueDesc;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    /**
     * The cell as the grid describes it: a number or date as {formatted text, value} (a number at its
     * scale without trailing zeros, a date as yyyy-MM-dd), a referenced row as its name, else the value.
     */
    public Object getFieldValueDesc() {
        if (valueDesc != null) {
            return valueDesc;
        }
        if (fieldValue instanceof java.math.BigDecimal) {
            return new Object[] {((java.math.BigDecimal) fieldValue).stripTrailingZeros().toPlainString(), fieldValue};
        }
        if (fieldValue instanceof java.util.Date) {
            return new Object[] {new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) fieldValue), fieldValue};
        }
        if (fieldValue instanceof kd.bos.dataentity.entity.DynamicObject) {
            kd.bos.dataentity.entity.DynamicObject ref = (kd.bos.dataentity.entity.DynamicObject) fieldValue;
            return ref.containsProperty("name") ? ref.getString("name") : String.valueOf(ref.getPkValue());
        }
        return fieldValue;
    }
}
