/*
 * Detail row of a print data grid that builds its parts through the print data grid factory and
 * carries two extra settings: a backward-forward flag and a repeat count.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractDetailRow;

public class DataGridDetailRow extends AbstractDetailRow implements IDataGridRow {
    
    
    public DataGridDetailRow(int cellLength) {
        super(cellLength);
    }

    private boolean _isBackwardForward;

    /**
     * Starts at zero; setRepeatTimes stores any int without a range check.
     */
    private int repeatTimes = 0;

    public final int getRepeatTimes() {
        return repeatTimes;
    }

    public final void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }
    
    @Override
    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    public boolean isBackwardForward() {
        return _isBackwardForward;
    }

    public void setBackwardForward(boolean isBF) {
        _isBackwardForward = isBF;
    }
    
    /**
     * When the backward-forward flag is set, its label wins over the plain detail-row label.
     */
    public String getTypePrompt(){
        if(isBackwardForward()){
            return "承前过次";
        }
        return "数据行";
    }
}
