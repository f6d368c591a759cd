/*
 * Number field holding a BigDecimal, together with precision, scale, symbol and code settings for
 * callers to read. getShowValue prefers a non-blank display string, then blanks a zero when
 * showZero is off. Addition and comparison work on the numeric value.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;

public class DecimalField extends NumberField<DecimalField> {

    private int precision;
    private int scale;
    private String symbol;
    private String code;

    public DecimalField() {
        this(BigDecimal.ZERO);
    }

    public DecimalField(BigDecimal val) {
        super(val);
    }

    @Override
    public Object getShowValue() {
        if (StringUtils.isNotBlank(displayVal)) {
            return displayVal;
        } else {
            // compareTo ignores scale, so 0, 0.00 and 0E-8 all count as zero; with showZero false,
            // 0.00 shows as an empty string while 0.01 shows as is.
            if (!isShowZero() && BigDecimal.ZERO.compareTo(getValue()) == 0) {
                return "";
            }
        }
        return value;
    }

    @Override
    public BigDecimal getValue(){
        return  (BigDecimal)super.getValue();
    }

    @Override
    public Class<?> getFieldType() {
        return BigDecimal.class;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Assigns the field directly, so the result bypasses the class check in setValue;
     * BigDecimal.add keeps the larger scale, e.g. 1.5 plus 2.25 gives 3.75.
     */
    @Override
    public void add(DecimalField field) {
        this.value = this.getValue().add(field.getValue());
    }

    /**
     * Only BigDecimal, Integer, Long and Double are added; other Number types such as Float leave
     * the value unchanged. A Double goes through BigDecimal.valueOf, which uses its decimal
     * string, so 0.1 adds exactly 0.1.
     */
    @Override
    public void addNum(Number val) {
        if (val instanceof BigDecimal) {
            this.value = this.getValue().add((BigDecimal)val);
        } else if (val instanceof Integer) {
            this.value = this.getValue().add(BigDecimal.valueOf(val.intValue()));
        } else if (val instanceof Long) {
            this.value = this.getValue().add(BigDecimal.valueOf(val.longValue()));
        } else if (val instanceof Double) {
            this.value = this.getValue().add(BigDecimal.valueOf(val.doubleValue()));
        }
    }

    @Override
    public void setZero() {
        this.value = BigDecimal.ZERO;
    }

    /**
     * Numeric ordering that ignores scale: 2.0 and 2.00 compare as equal.
     */
    @Override
    public int compareTo(DecimalField obj) {
        return this.getValue().compareTo(obj.getValue());
    }

}
