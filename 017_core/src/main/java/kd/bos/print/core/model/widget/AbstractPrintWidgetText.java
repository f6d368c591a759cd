/*
 * Adds what text widgets carry to the base widget: the data source and bound field, the output
 * text with its original value, and the digit-division and zero-hiding settings. copy extends the
 * base copy with these fields. setValue stores a value as the output value, formatOutput turns it
 * into the output text, and runLastScript runs the widget's script through the execute helper once
 * a delayed value is known.
 */
package kd.bos.print.core.model.widget;

import org.apache.commons.lang3.StringUtils;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.model.IDatasourceSupport;

/**
 * A widget that prints text: the bound field, the text produced and how digits are divided.
 */
public abstract class AbstractPrintWidgetText extends AbstractPrintWidget implements IDatasourceSupport,
        IDivideCharacterSupport {
    private String datasource;
    private String bindField;
    private String outputText;
    private String oriValue;
    private int divideCharNums = -1;
    private DivideModel divideModel;
    private boolean ignoreZero;
    private boolean ignoreTailZero;

    @Override
    public IPrintWidget copy() {
        // The base copy instantiates this widget's own class, so the cast holds; the text fields
        // are then copied one by one on top of the base settings.
        AbstractPrintWidgetText w = (AbstractPrintWidgetText) super.copy();
        w.datasource = datasource;
        w.bindField = bindField;
        w.outputText = outputText;
        w.oriValue = oriValue;
        w.divideCharNums = divideCharNums;
        w.divideModel = divideModel;
        w.ignoreZero = ignoreZero;
        w.ignoreTailZero = ignoreTailZero;
        return w;
    }

    /**
     * Sets the value to print; {@link #formatOutput()} then turns it into the output text.
     */
    public void setValue(Variant value) {
        // Same as the base setOutputValue for a variant: null clears the value, anything else is
        // wrapped as an ObjectField.
        setOutputValue(value == null ? null : new ObjectField(value.getValue()));
    }

    public void formatOutput() {
        Field value = getOutputValue();
        // A missing field or a null value gives an empty text, never null; otherwise the field's
        // toString becomes the text.
        setOutputText(value == null || value.getValue() == null ? "" : value.toString());
    }

    /**
     * Runs the widget's script once its delayed value is known.
     */
    public void runLastScript() {
        // Does nothing without an execute helper or with a blank script; otherwise the script runs
        // as a formula on this widget.
        if (_executeHelper != null && StringUtils.isNotBlank(getScript())) {
            _executeHelper.runFormula(this, getScript());
        }
    }

    public PWPage getOwnerOutputPage() {
        // The owner page from the execute context, which is null when the context has no owner.
        return getContext().getOwner();
    }

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public String getOriValue() {
        return oriValue;
    }

    public void setOriValue(String oriValue) {
        this.oriValue = oriValue;
    }

    @Override
    public int getDivideCharNums() {
        return divideCharNums;
    }

    @Override
    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    @Override
    public DivideModel getDivideModel() {
        return divideModel;
    }

    @Override
    public void setDivideModel(DivideModel divideModel) {
        this.divideModel = divideModel;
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
}
