/*
 * Describes one row of a layout grid as a control with a locale-dependent height, a row type
 * string and an integer index, all plain stored fields.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;

public class LayoutGridRow extends Control {

    private LocaleValue<Number> rowHeight; // 行高

    /**
     * Defaults to 0 until set, and the setter accepts any int.
     */
    private int index; // 行的索引值


    private String rowType;//行类型

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public LocaleValue<Number> getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(LocaleValue<Number> rowHeight) {
        this.rowHeight = rowHeight;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
