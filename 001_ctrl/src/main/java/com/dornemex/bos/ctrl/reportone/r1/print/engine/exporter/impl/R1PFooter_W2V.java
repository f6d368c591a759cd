package com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.impl;

import com.dornemex.bos.ctrl.print.ui.component.Canvas;
import com.dornemex.bos.ctrl.print.ui.component.IPainter;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.IPrintWidget;

/**
 * Output is identical to ContainerNode_W2V: a Canvas holding the printable children.
 */
public class R1PFooter_W2V extends ContainerNode_W2V {

    protected IPainter createViewt(IPrintWidget node) {
        return new Canvas();
    }

    protected void exportSpecial(IPrintWidget node, IPainter view) {
        super.exportSpecial(node, view);
    }
}
