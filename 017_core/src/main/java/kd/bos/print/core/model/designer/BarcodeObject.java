/*
 * Holds the settings of one barcode as plain fields with accessors, on top of a data-bound base
 * that supplies the data source and bind field. Only getHeight has logic: a positive bar height
 * wins, otherwise the object's own height is used. getWidth always returns the object's width in
 * lom. The defaults are 300 dpi, a module width of 1.0 and the code text shown.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;

/**
 * A barcode or QR code object: the code type and how it is drawn. Its height and width are the
 * bar size in lom, which the barcode runner passes on in millimetres.
 */
public class BarcodeObject extends AbstractR1PrintObjectWidthData {
    private String barcodeType;
    /**
     * Stays 300 until setDpi is called.
     */
    private int dpi = 300;
    /**
     * Starts at 1.0, not 0.
     */
    private double modelWidth = 1.0;
    /**
     * Zero (the default) or any negative value means unset, so getHeight falls back to the object
     * height.
     */
    private int barHeight;
    private int scale;
    private int rotate;
    private int barCodeFontSize;
    /**
     * Text shown by default. The sample is off by default.
     */
    private boolean showText = true;
    private boolean showSample;
    private String sampleTxt;
    private String prefix;
    private String suffix;
    private String shape;
    private String errorCorrection;

    @Override
    public String getType() {
        // Type string that identifies barcode objects, next to "Header" and "Footer" for bands.
        return "Barcode";
    }

    @Override
    public String getIdPrefix() {
        return "barcode";
    }

    @Override
    public String getTypePrompt() {
        return "条形码";
    }

    /**
     * The bar height in lom; the object's own height when none is set.
     */
    @Override
    public int getHeight() {
        // Example: with barHeight 0 and an object height of 150, the result is 150. After
        // setBarHeight(120) it is 120.
        return barHeight > 0 ? barHeight : getHeightLom();
    }

    @Override
    public int getWidth() {
        // Width has no separate bar field, so it always follows the object's own width.
        return getWidthLom();
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public double getModelWidth() {
        return modelWidth;
    }

    public void setModelWidth(double modelWidth) {
        this.modelWidth = modelWidth;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setBarCodeFontSize(int barCodeFontSize) {
        this.barCodeFontSize = barCodeFontSize;
    }

    public int getBarCodeFontSize() {
        return barCodeFontSize;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isShowSample() {
        return showSample;
    }

    public void setShowSample(boolean showSample) {
        this.showSample = showSample;
    }

    public String getSampleTxt() {
        return sampleTxt;
    }

    public void setSampleTxt(String sampleTxt) {
        this.sampleTxt = sampleTxt;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getErrorCorrection() {
        return errorCorrection;
    }

    public void setErrorCorrection(String errorCorrection) {
        this.errorCorrection = errorCorrection;
    }
}
