package kd.bos.print.core.model.widget.grid.datagrid;

/**
 * A group row of a data grid (type 4).
 */
public class PWGroupRow extends AbstractPWDataGridRow {
    public PWGroupRow() {
        super();
    }

    public PWGroupRow(int cellCount) {
        super(cellCount);
    }

    @Override
    public int getRowType() {
        return ROW_GROUP;
    }
}
