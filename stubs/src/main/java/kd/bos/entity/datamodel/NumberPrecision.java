// Stand-in for the platform's formatted number: a value with its precision, sign and grouping. toString() is the
// text the client shows; the bean's getters are what JSON carries (result, precision, groupingUsed, ...).
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberPrecision {
    private int precision;
    private String sign;
    private boolean groupingUsed;
    private BigDecimal result;
    private boolean stripTrailingZeros;

    public NumberPrecision() {
    }

    public NumberPrecision(BigDecimal result) {
        this(result.scale(), null, false, result);
    }

    public NumberPrecision(int precision, String sign, boolean groupingUsed, BigDecimal result) {
        this.precision = precision;
        this.sign = sign;
        this.groupingUsed = groupingUsed;
        this.result = result;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }

    public BigDecimal getResult() {
        return result;
    }

    public void setResult(BigDecimal result) {
        this.result = result;
    }

    public boolean isStripTrailingZeros() {
        return stripTrailingZeros;
    }

    public void setStripTrailingZeros(boolean stripTrailingZeros) {
        this.stripTrailingZeros = stripTrailingZeros;
    }

    @Override
    public String toString() {
        if (result == null) {
            return "";
        }
        BigDecimal v = result.setScale(Math.max(precision, 0), RoundingMode.HALF_UP);
        if (stripTrailingZeros) {
            v = v.stripTrailingZeros();
        }
        int scale = Math.max(v.scale(), 0);
        DecimalFormat f = new DecimalFormat(groupingUsed ? "#,##0" : "0");
        f.setMinimumFractionDigits(scale);
        f.setMaximumFractionDigits(scale);
        return (sign == null ? "" : sign) + f.format(v);
    }
}
