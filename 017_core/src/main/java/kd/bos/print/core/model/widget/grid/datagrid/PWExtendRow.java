package kd.bos.print.core.model.widget.grid.datagrid;

/**
 * An extend row of a data grid (type 5).
 */
public class PWExtendRow extends AbstractPWDataGridRow {
    public PWExtendRow() {
        super();
    }

    public PWExtendRow(int cellCount) {
        super(cellCount);
    }

    @Override
    public int getRowType() {
        return ROW_EXTEND;
    }
}
