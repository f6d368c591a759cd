/*
 * Holds a picture widget's settings: a data source, a bound field, a scale type and an
 * adjust-height flag. copy places all four on the copy the superclass builds, so copies print the
 * same picture the same way.
 */
package kd.bos.print.core.model.widget;

import kd.bos.print.core.model.IDatasourceSupport;

/**
 * A picture: fixed bytes by key, or a bound image field; scaled into its box by the scale type.
 */
public class PWPicture extends AbstractPrintWidget implements IDatasourceSupport {
    private String datasource;
    private String bindField;
    private int scaleType;
    private boolean adjustHeight;

    /**
     * super.copy must return a PWPicture or the cast throws ClassCastException. A field added to
     * this class must also be set here, or copies lose it.
     */
    @Override
    public IPrintWidget copy() {
        PWPicture w = (PWPicture) super.copy();
        w.datasource = datasource;
        w.bindField = bindField;
        w.scaleType = scaleType;
        w.adjustHeight = adjustHeight;
        return w;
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

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }
}
