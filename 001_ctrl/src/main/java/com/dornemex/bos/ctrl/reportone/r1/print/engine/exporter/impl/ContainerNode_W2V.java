package com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.impl;

import com.dornemex.bos.ctrl.print.ui.component.Canvas;
import com.dornemex.bos.ctrl.print.ui.component.IPainter;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.AR1PNode_W2V;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.IPrintWidget;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.IPrintWidgetContainer;

/**
 * 容器节点：导出其中可打印的子节点
 */
class ContainerNode_W2V extends AR1PNode_W2V {

    protected IPainter createViewt(IPrintWidget node) {
        return new Canvas();
    }

    /**
     * The node must implement IPrintWidgetContainer, and the view is always the Canvas from
     * createViewt. Only printable children are added.
     */
    protected void exportSpecial(IPrintWidget node, IPainter view) {
        IPrintWidgetContainer widgetContainer = (IPrintWidgetContainer) node;
        Canvas viewContainer = (Canvas) view;
        exportChildren(widgetContainer, viewContainer);
    }

}
