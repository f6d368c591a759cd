package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.widget.runner.TextRunner;

/**
 * A text widget: a bound field, a literal text or a formula, with its number, date and currency
 * formatting.
 */
public class PWText extends AbstractPrintWidgetText implements IAdjustHeightSupport, IAdjustHeightRenderSupport {
    private boolean adjustHeight;
    private boolean remainContent;
    private boolean richtext;
    private String textFormat;
    private String format;
    private int precision = -1;
    private boolean thousandSplit;
    private String negativeType;
    private boolean showPercentage;
    private CurrencyFormat currencyFormat;

    @Override
    public IPrintWidget copy() {
        PWText w = (PWText) super.copy();
        w.adjustHeight = adjustHeight;
        w.richtext = richtext;
        w.textFormat = textFormat;
        w.format = format;
        w.precision = precision;
        w.thousandSplit = thousandSplit;
        w.negativeType = negativeType;
        w.showPercentage = showPercentage;
        w.currencyFormat = currencyFormat;
        return w;
    }

    /**
     * The value formatted as the text runner formats it.
     */
    @Override
    public void formatOutput() {
        Field value = getOutputValue();
        if (value == null) {
            super.formatOutput();
            return;
        }
        TextRunner runner = (TextRunner) getRunner();
        setOutputText(runner.formatOutputValue(value).toString());
    }

    /**
     * The old engine's text: a value set on the output stays; else the literal text or formula
     * (no data source), the formula of a system field, or the data source's field in its current
     * row. A value waiting for a delayed variable (the page total) is printed once it is known.
     */
    @Override
    protected void executing(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper helper,
            IPrintWidget outputWidget) {
        PWText out = (PWText) outputWidget;
        if (out.getOutputValue() == null) {
            String ds = getDatasource();
            Object value;
            if (ds == null || ds.trim().isEmpty() || "$DsKey=[System]".equals(ds)) {
                value = com.dornemex.bos.ctrl.reportone.r1.print.engine.R1PrintEngine.runFormula(helper, out, getBindField());
                if (value == null && !"$DsKey=[System]".equals(ds)) {
                    value = getBindField();
                }
            } else {
                kd.bos.print.core.ctrl.common.variant.Variant v = getDataHelper(helper, ds).getFieldValue(ds, getBindField());
                value = v == null ? null : v.getValue();
            }
            out.setOutputValue(kd.bos.print.core.data.field.ObjectField.of(value));
        }
        Object value = out.getOutputValue().getValue();
        if (value != null && kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider.isContainsVar(value.toString())) {
            // a delayed variable (the page total) is put in when the page is painted
            out.setOutputText(value.toString());
        } else {
            out.formatOutput();
        }
    }

    /**
     * Text wrapped to fit its height is drawn line by line as it was measured.
     */
    @Override
    public boolean isUseAdjustHeightRender() {
        return adjustHeight;
    }

    @Override
    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    @Override
    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    @Override
    public boolean isRemainContent() {
        return remainContent;
    }

    @Override
    public void setRemainContent(boolean remainContent) {
        this.remainContent = remainContent;
    }

    public boolean isRichtext() {
        return richtext;
    }

    public void setRichtext(boolean richtext) {
        this.richtext = richtext;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isThousandSplit() {
        return thousandSplit;
    }

    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    public String getNegativeType() {
        return negativeType;
    }

    public void setNegativeType(String negativeType) {
        this.negativeType = negativeType;
    }

    public boolean isShowPercentage() {
        return showPercentage;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    public CurrencyFormat getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormat currencyFormat) {
        this.currencyFormat = currencyFormat;
    }
}
