package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * A fixed (title) row; a data grid's statistic row is a normal row marked as such.
 */
public abstract class AbstractNormalRow extends AbstractRow {
    private boolean statRow;

    public AbstractNormalRow(int cellCount) {
        super(cellCount);
    }

    public boolean isStatRow() {
        return statRow;
    }

    public void setStatRow(boolean statRow) {
        this.statRow = statRow;
    }
}
