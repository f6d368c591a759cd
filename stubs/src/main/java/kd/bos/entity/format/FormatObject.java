// Stand-in for the platform's format description handed to a formatter.
package kd.bos.entity.format;

public class FormatObject {
    private NumberFormatObject numberFormat;
    private CurrencyFormatObject currencyFormat;

    public NumberFormatObject getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(NumberFormatObject numberFormat) {
        this.numberFormat = numberFormat;
    }

    public CurrencyFormatObject getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
        this.currencyFormat = currencyFormat;
    }
}
