// Stand-in for the platform's currency format settings: a number format plus where the currency
// sign goes ("1" in front, "2" behind).
package kd.bos.entity.format;

public class CurrencyFormatObject extends NumberFormatObject {
    private final String currPosFormat;

    public CurrencyFormatObject(String currPosFormat, char decimalPoint, char numSeparator, String numFormat,
            String numGroupFormat, String negativeFormat) {
        super(decimalPoint, numSeparator, numFormat, numGroupFormat, negativeFormat);
        this.currPosFormat = currPosFormat;
    }

    public String getCurrPosFormat() {
        return currPosFormat;
    }
}
