/*
 * Adds report settings to a text painter: how many characters to divide into, the divide model,
 * currency-column drawing and adjust-height drawing. They are plain values set and read through
 * accessors, with no logic here.
 */
package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;

/**
 * A report text: may be divided into character boxes, drawn in currency columns or with the line
 * breaks its height was measured with.
 */
public class R1PLabelCell extends LabelCell {
    /**
     * Starts at -1 rather than 0 until setDivideCharNums is called.
     */
    private int divideCharNums = -1;
    private DivideModel divideModel;
    private boolean currencyColumnSupport;
    /**
     * False by default, so the adjust-height drawing is used only when it is set.
     */
    private boolean useAdjustHeightRender;

    public int getDivideCharNums() {
        return divideCharNums;
    }

    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    public DivideModel getDivideModel() {
        return divideModel;
    }

    public void setDivideModel(DivideModel divideModel) {
        this.divideModel = divideModel;
    }

    public boolean isCurrencyColumnSupport() {
        return currencyColumnSupport;
    }

    public void setCurrencyColumnSupport(boolean currencyColumnSupport) {
        this.currencyColumnSupport = currencyColumnSupport;
    }

    public boolean isUseAdjustHeightRender() {
        return useAdjustHeightRender;
    }

    public void setUseAdjustHeightRender(boolean useAdjustHeightRender) {
        this.useAdjustHeightRender = useAdjustHeightRender;
    }
}
