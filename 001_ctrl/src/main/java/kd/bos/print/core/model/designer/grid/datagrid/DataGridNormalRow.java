/*
 * Normal row of a print data grid, mirroring the group row: it builds its parts through the print
 * data grid factory and keeps separate backward-forward and display-every-page flags, both false
 * until set.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractNormalRow;

public class DataGridNormalRow extends AbstractNormalRow implements IDataGridRow,IDisplayEveryPage {
    public boolean isDisplayEveryPage() {
        return isDisplayEveryPageField;
    }

    public void setDisplayEveryPage(boolean isDisplayEveryPage) {
        this.isDisplayEveryPageField = isDisplayEveryPage;
    }

    private boolean _isBackwardForward;
    /**
     * Backs both IDisplayEveryPage methods declared above.
     */
    private boolean isDisplayEveryPageField;
    
    public DataGridNormalRow(int cellLength){
        super(cellLength);
    }
    
    /**
     * The backward-forward label takes precedence over the normal-row label whenever that flag is
     * true.
     */
    public String getTypePrompt(){
        if(isBackwardForward()){
            return "承前过次";
        }
        return "普通行";
    }

    protected IGridsFactory getGridsFactory() {
        return DataGridFactory.getPrintDataGridFactory();
    }

    public boolean isBackwardForward() {
        return _isBackwardForward;
    }

    public void setBackwardForward(boolean isBF) {
        _isBackwardForward = isBF;
    }
}
