/*
 * A data-only bean read from template JSON; columnWidth resolves per language through LocaleValue,
 * so a language without its own width uses the default locale's.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;

/**
 * One grid column, with its position and its width per language.
 */
public class LayoutGridColumn extends Control {

    private LocaleValue<Number> columnWidth;

    /**
     * An absent index reads 0.
     */
    private int index;

    public LocaleValue<Number> getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(LocaleValue<Number> columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
