// Stand-in for the platform's list summary: a field's total over the rows queried.
package kd.bos.entity.list;

public class SummaryResult {
    private final String fieldName;
    private final Object value;

    public SummaryResult(String fieldName, Object value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString()
            : String.valueOf(value);
    }
}
