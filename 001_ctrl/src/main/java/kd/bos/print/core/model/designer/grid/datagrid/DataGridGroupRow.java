/*
 * Group row of a print data grid that builds its parts through the print data grid factory and
 * carries two independent flags, backward-forward and display-every-page, both false until set.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractGroupRow;

public class DataGridGroupRow extends AbstractGroupRow implements IDataGridRow,IDisplayEveryPage {

    private boolean _isBackwardForward;
    
    public DataGridGroupRow(int cellLength) {
        super(cellLength);
    }
    
    /**
     * A set backward-forward flag replaces the group-row label with the backward-forward label.
     */
    public String getTypePrompt(){
        if(isBackwardForward()){
            return "承前过次";
        }
        return "分组行";
    }

    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    /**
     * Backs IDisplayEveryPage and is unrelated to the backward-forward flag.
     */
    private boolean isDisplayEveryPageField;
    
    public boolean isDisplayEveryPage() {
        return isDisplayEveryPageField;
    }

    public void setDisplayEveryPage(boolean isDisplayEveryPage) {
        this.isDisplayEveryPageField = isDisplayEveryPage;
    }
    
    public boolean isBackwardForward() {
        return _isBackwardForward;
    }

    public void setBackwardForward(boolean isBF) {
        _isBackwardForward = isBF;
    }
}
