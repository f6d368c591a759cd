/*
 * Extend row of a print data grid that builds its parts through the print data grid factory and
 * never counts as a backward-forward row.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractDetailRow;

public class DataGridExtendRow extends AbstractDetailRow implements IDataGridRow {
    
    
    public DataGridExtendRow(int cellLength) {
        super(cellLength);
    }
    
    @Override
    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    public boolean isBackwardForward() {
        return false;
    }

    /**
     * Ignores its argument, so isBackwardForward stays false.
     */
    public void setBackwardForward(boolean isBF) {
     }
}
