package com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.layoutgrid;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractNormalRow;

/**
 * Layout rows take their cells from the layout grid factory, not the print data grid factory.
 */
public class LayoutGridRow extends AbstractNormalRow {
    public LayoutGridRow(int length) {
        super(length);
    }
    
    /**
     * Returns null, whereas the data grid rows always return a prompt.
     */
    public String getTypePrompt() {
        return null;
    }
    
    protected IGridsFactory getGridsFactory() {
        return LayoutGridFactory.getLayoutGridFactory();
    }
}
