package kd.bos.print.api.metedata.control.grid.layoutgrid;

import kd.bos.print.api.metedata.control.Text;

/**
 * One grid cell: a text placed by the row and column it is in. Controls whose parent is the cell are laid
 * out inside it.
 */
public class LayoutGridCell extends Text {

    private String rowId;

    private String columnId;

    // "Layout", "Normal", "Statistic"
    private String cellType;

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }
}
