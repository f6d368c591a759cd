/*
 * Exports a container widget as a new Canvas and fills it by passing the widget and canvas to the
 * inherited exportChildren. exportSpecial casts the node to IPrintWidgetContainer and the view to
 * Canvas, so it assumes both types.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * 容器节点：导出其中可打印的子节点
 */
public class ContainerNode_W2V extends AR1PNode_W2V {

    protected IPainter createViewt(IPrintWidget node) {
        return new Canvas();
    }

    protected void exportSpecial(IPrintWidget node, IPainter view) {
        IPrintWidgetContainer widgetContainer = (IPrintWidgetContainer) node;
        Canvas viewContainer = (Canvas) view;
        exportChildren(widgetContainer, viewContainer);
    }

}
