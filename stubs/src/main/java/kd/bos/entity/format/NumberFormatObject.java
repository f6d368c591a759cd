// Stand-in for the platform's number format settings: decimal point, group separator, grouping
// pattern, negative form ("-" in front, or "()" around) and fraction digits.
package kd.bos.entity.format;

public class NumberFormatObject {
    private final char decimalPoint;
    private final char numSeparator;
    private final String numFormat;
    private final String numGroupFormat;
    private final String negativeFormat;
    private int minimumFractionDigits;
    private boolean groupingUsed = true;

    public NumberFormatObject(char decimalPoint, char numSeparator, String numFormat, String numGroupFormat,
            String negativeFormat) {
        this.decimalPoint = decimalPoint;
        this.numSeparator = numSeparator;
        this.numFormat = numFormat;
        this.numGroupFormat = numGroupFormat;
        this.negativeFormat = negativeFormat;
    }

    public char getDecimalPoint() {
        return decimalPoint;
    }

    public char getNumSeparator() {
        return numSeparator;
    }

    public String getNumGroupFormat() {
        return numGroupFormat;
    }

    public String getNegativeFormat() {
        return negativeFormat;
    }

    public int getMinimumFractionDigits() {
        return minimumFractionDigits;
    }

    public void setMinimumFractionDigits(int digits) {
        this.minimumFractionDigits = digits;
    }

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }
}
