/*
 * A bean of a text control's settings with no behaviour of its own; LayoutGridCell, and through it
 * DataGridCell, extends it, so grid cells carry every field here. SerializeUtils writes the fields
 * under their own names, and the primitives read back as 0 or false when the JSON lacks them. The
 * font name, font size and border hold one value per locale and resolve through
 * LocaleValue.getLocaleValue, which falls back to the default locale.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

/**
 * A text: its value's format (number, date, amount in words, divided into cells) and its style. The
 * border holds the four sides' lines per language.
 */
public class Text extends BaseDsControl implements IBorderSupport {

    // the text the designer shows in the control (the bound field's caption)
    private String viewText;

    // "WrapLine" grows the height to the text, "Truncate" cuts it
    private String textOverFlow;

    /**
     * The two zero flags and the other primitive options below read false or 0 when the template
     * JSON lacks them.
     */
    private boolean ignoreTailZero;

    private boolean ignoreZero;

    // one character per cell of divideCharNums cells, e.g. amounts on preprinted forms
    private boolean divideModel;

    /**
     * An int, so an absent key leaves 0 cells.
     */
    private int divideCharNums;

    // "Text", "Number", "Date", "Time" or "Amount"
    private String textFormat;

    // an amount in capital words
    private boolean uppercase;

    // a code, "FROM_CURRENCY" (the bill's currency) or blank / "-" for none
    private String currencyCode;

    private boolean showPercentage;

    private String negativeType;

    // an Excel-style date format, "-" for none
    private String dateFormat;

    private String timeFormat;

    private boolean thousandSplit;

    /**
     * An int with no range check here; an absent key leaves 0.
     */
    private int precision;

    /**
     * Read per language: with the print language en_US and only {zh_CN: value} stored, the en_US
     * lookup misses and getLocaleValue returns the zh_CN value as the default. fontSize resolves
     * the same way, and the LocaleValue reader in SerializeUtils parses its entries as Integer.
     */
    private LocaleValue<String> fontName;

    // in points
    private LocaleValue<Integer> fontSize;

    // "#rrggbb"
    private String fontColor;

    /**
     * Null when unset, unlike the boolean style flags below, which read false.
     */
    private String backgroundColor;

    private boolean bold;

    private boolean italic;

    private boolean underline;

    private boolean strikeThrough;

    // "left", "center" or "right"
    private String horizontalAlign;

    // "top", "middle" or "bottom"
    private String verticalAlign;

    /**
     * Kept as a nullable Number with a plain getter, unlike Paper's sizes, so readers get null
     * rather than 0 when it is unset.
     */
    private Number lineSpace;

    private Number wordSpace;

    // in millimetres, on every side
    private Number padding;

    /**
     * Marked SPECIAL so that converters hand each locale's map to Border's own builder instead of
     * filling a bean; the JSON reader in SerializeUtils parses the entries as Border, the field's
     * type argument.
     */
    @ControlField(type = ControlField.Type.SPECIAL, target = Border.class)
    private LocaleValue<Border> border;

    /**
     * A single string, not per language, so one border kind applies whichever language prints.
     */
    private String borderType;

    /**
     * Only stored here; nothing in this class derives it from bindField.
     */
    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public String getTextOverFlow() {
        return textOverFlow;
    }

    public void setTextOverFlow(String textOverFlow) {
        this.textOverFlow = textOverFlow;
    }

    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public boolean isDivideModel() {
        return divideModel;
    }

    public void setDivideModel(boolean divideModel) {
        this.divideModel = divideModel;
    }

    public int getDivideCharNums() {
        return divideCharNums;
    }

    /**
     * No check here: zero or negative counts are stored as given.
     */
    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public String getNegativeType() {
        return negativeType;
    }

    public void setNegativeType(String negativeType) {
        this.negativeType = negativeType;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public boolean isThousandSplit() {
        return thousandSplit;
    }

    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public LocaleValue<String> getFontName() {
        return fontName;
    }

    public void setFontName(LocaleValue<String> fontName) {
        this.fontName = fontName;
    }

    public LocaleValue<Integer> getFontSize() {
        return fontSize;
    }

    public void setFontSize(LocaleValue<Integer> fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Returns the stored string unparsed, e.g. "#ff0000"; no colour check is made here.
     */
    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(String horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public Number getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(Number lineSpace) {
        this.lineSpace = lineSpace;
    }

    public Number getWordSpace() {
        return wordSpace;
    }

    public void setWordSpace(Number wordSpace) {
        this.wordSpace = wordSpace;
    }

    /**
     * Null when unset. One value applies to all four sides, so 2 mm of padding narrows the text
     * area of a 40 mm wide control to 36 mm.
     */
    public Number getPadding() {
        return padding;
    }

    public void setPadding(Number padding) {
        this.padding = padding;
    }

    /**
     * Returns the stored per-locale map, possibly null; the caller picks the language through
     * getLocaleValue.
     */
    @Override
    public LocaleValue<Border> getBorder() {
        return border;
    }

    @Override
    public void setBorder(LocaleValue<Border> border) {
        this.border = border;
    }

    @Override
    public String getBorderType() {
        return borderType;
    }

    /**
     * Independent of setBorder: changing one leaves the other as it was.
     */
    @Override
    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }
}
