/*
 * Exports a footer widget exactly like a container: a new Canvas filled with the widget's children
 * by the inherited exportSpecial.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;

public class R1PFooter_W2V extends ContainerNode_W2V {

    protected IPainter createViewt(IPrintWidget node) {
        return new Canvas();
    }

    protected void exportSpecial(IPrintWidget node, IPainter view) {
        super.exportSpecial(node, view);
    }
}
