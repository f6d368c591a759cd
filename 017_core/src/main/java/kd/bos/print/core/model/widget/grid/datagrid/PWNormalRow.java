package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A fixed row of a data grid: a title row (type 1) or a statistic row (type 3).
 */
public class PWNormalRow extends AbstractPWDataGridRow {
    private int rowType = ROW_TITLE;

    public PWNormalRow() {
        super();
    }

    public PWNormalRow(int cellCount, int rowType) {
        super(cellCount);
        this.rowType = rowType;
    }

    @Override
    public int getRowType() {
        return rowType;
    }

    @Override
    public IPrintWidget copy() {
        PWNormalRow row = (PWNormalRow) super.copy();
        row.rowType = rowType;
        return row;
    }
}
