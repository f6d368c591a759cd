/*
 * Holds the display settings for a currency amount. One group covers upper case, showing the
 * symbol, the symbol itself, a format id and a currency code. A second group serves the amount
 * widget, along with the language for amounts written in words. Apart from the language fallback
 * and clone, every member stores or returns a single field.
 */
package kd.bos.print.core.model;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;

public class CurrencyFormat implements Cloneable {
    private boolean uppercase;// 大写显示
    private boolean showCurrency;// 显示货币符号
    private String currencySymbol;// 货币符号
    
    /**
     * Starts at 0L, not null, so getInteFormatId returns 0 until a setter call; the setter still
     * accepts null.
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

	// How the amount widget of templates in amount-object form shows the amount: lower case with
	// a symbol or code, or upper case in words, or as on a cheque.
	private boolean lowerNumber = true;
	private boolean showCySymbol;
	private boolean showCyCode;
	private boolean typeNote;
	private boolean addPrefix;
	private boolean ignoreZero;
	private boolean ignoreTailZero;
	private String currencyCodeField;
	private Language language;

	/**
	 * True on a new instance, because the field initialiser sets it; only setLowerNumber(false)
	 * turns it off.
	 */
	public boolean isLowerNumber() {
		return lowerNumber;
	}

	public void setLowerNumber(boolean lowerNumber) {
		this.lowerNumber = lowerNumber;
	}

	public boolean isShowCySymbol() {
		return showCySymbol;
	}

	public void setShowCySymbol(boolean showCySymbol) {
		this.showCySymbol = showCySymbol;
	}

	public boolean isShowCyCode() {
		return showCyCode;
	}

	public void setShowCyCode(boolean showCyCode) {
		this.showCyCode = showCyCode;
	}

	public boolean isTypeNote() {
		return typeNote;
	}

	public void setTypeNote(boolean typeNote) {
		this.typeNote = typeNote;
	}

	public boolean isAddPrefix() {
		return addPrefix;
	}

	public void setAddPrefix(boolean addPrefix) {
		this.addPrefix = addPrefix;
	}

	public boolean isIgnoreZero() {
		return ignoreZero;
	}

	public void setIgnoreZero(boolean ignoreZero) {
		this.ignoreZero = ignoreZero;
	}

	public boolean isIgnoreTailZero() {
		return ignoreTailZero;
	}

	public void setIgnoreTailZero(boolean ignoreTailZero) {
		this.ignoreTailZero = ignoreTailZero;
	}

	/**
	 * The currency code used when the amount gives none.
	 */
	public String getCurrencyCodeField() {
		return currencyCodeField;
	}

	public void setCurrencyCodeField(String currencyCodeField) {
		this.currencyCodeField = currencyCodeField;
	}

	/**
	 * Upper-case amounts are written in this language; simplified Chinese unless set.
	 */
	public Language getLanguage() {
		// The fallback is looked up on each call and never stored, so setLanguage(null) brings the
		// default back.
		return language != null ? language : Language.getLanguage("zh_CN");
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Returns a shallow copy. The boolean fields are independent, while the String, Long and
	 * Language references are shared with the source. super.clone cannot throw here because the
	 * class implements Cloneable, so the catch only satisfies the checked signature. The covariant
	 * return type spares callers a cast.
	 */
	@Override
	public CurrencyFormat clone() {
		try {
			return (CurrencyFormat) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
