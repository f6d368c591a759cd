/*
 * Normal row of a layout grid whose parts come from the layout grid factory rather than the print
 * data grid factory.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractNormalRow;

public class LayoutGridRow extends AbstractNormalRow {
    public LayoutGridRow(int length) {
        super(length);
    }
    
    /**
     * Gives no type label and returns null.
     */
    public String getTypePrompt() {
        return null;
    }
    
    protected IGridsFactory getGridsFactory() {
        return LayoutGridFactory.getLayoutGridFactory();
    }
}
