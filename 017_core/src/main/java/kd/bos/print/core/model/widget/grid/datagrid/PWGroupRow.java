package kd.bos.print.core.model.widget.grid.datagrid;

/**
 * A group row of a data grid (type 4).
 */
public class PWGroupRow extends AbstractPWDataGridRow {
    private kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup groupDesc;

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

    /**
     * The group the row heads or closes in the old engine: its field decides where groups end.
     */
    public kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup groupDesc) {
        this.groupDesc = groupDesc;
    }
}
