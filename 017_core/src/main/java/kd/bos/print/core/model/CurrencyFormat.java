package kd.bos.print.core.model;

/**
 * Holds how a currency amount is shown; the booleans default to false.
 */
public class CurrencyFormat {
    private boolean uppercase;// 大写显示
    private boolean showCurrency;// 显示货币符号
    private String currencySymbol;// 货币符号
    
    /**
     * Starts at 0 rather than null, so getInteFormatId returns a value until a caller sets null.
     */
    private Long inteFormatId = 0L;
    private String currencyCode;
    
	public boolean isUppercase() {
		return uppercase;
	}
	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}
	public boolean isShowCurrency() {
		return showCurrency;
	}
	public void setShowCurrency(boolean showCurrency) {
		this.showCurrency = showCurrency;
	}
	public String getCurrencySymbol() {
		return currencySymbol;
	}
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	public Long getInteFormatId() {
		return inteFormatId;
	}
	public void setInteFormatId(Long inteFormatId) {
		this.inteFormatId = inteFormatId;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}
