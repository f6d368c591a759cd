package com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.layoutgrid;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.AbstractColumn;

/**
 * Adds no state or behaviour to AbstractColumn.
 */
public class LayoutGridColumn extends AbstractColumn {
    public LayoutGridColumn() {
    }
}
