/*
 * Turns one print widget into a painter. A subclass is given an exporter and a node, then
 * exporting() asks it for a view via createViewt, applies the widget's bounds and style, and lets
 * it add type-specific content via exportSpecial. setNode must precede exporting, and
 * exportChildren also needs the exporter to be set. Each set call overwrites its field, so one
 * instance can serve many widgets in turn.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter;

import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.StyleAccess;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * 用于对特定类型节点进行处理
 */
public abstract class AR1PNode_W2V {
    /**
     * Used only by exportChildren to translate child widgets; null until setExporter runs.
     */
    private R1PrintW2VExporter _exporter;

    /**
     * 当前对象默认是不知道当前正在处理哪一个模板对象
     * 通过 setNode 方法可以设置正在处理的模板对象
     */
    private IPrintWidget _node;

    public void setExporter(R1PrintW2VExporter exporter) {
        this._exporter = exporter;
    }

    protected R1PrintW2VExporter getExporter() {
        return _exporter;
    }

    public void setNode(IPrintWidget node) {
        _node = node;
    }

    protected IPrintWidget getNode() {
        return _node;
    }

    public IPainter exporting() {
        IPainter view = createViewt(getNode());
        exportCommon(getNode(), view);
        exportSpecial(getNode(), view);

        return view;
    }

    /**
     * Runs before exportSpecial, so a subclass can still replace the bounds or style set here.
     * Sizes gain 1.0 after conversion, so a width that converts to 50 points becomes 51. A null
     * rectangle leaves the bounds untouched.
     */
    private void exportCommon(IPrintWidget widget, IPainter view) {
        Rectangle rect = widget.getRectangle();
        if (rect != null) {
            view.setPainterBounds(
                    (float) KDPrinterUtils.lomToPrintPoint(rect.x),
                    (float) KDPrinterUtils.lomToPrintPoint(rect.y),
                    (float) KDPrinterUtils.lomToPrintPoint(rect.width) + 1.0F,
                    (float) KDPrinterUtils.lomToPrintPoint(rect.height) + 1.0F);
        }

        view.setStyle(StyleAccess.getStyle(widget));
    }


    /**
     * 创建出对应的View
     */
    protected abstract IPainter createViewt(IPrintWidget node);


    /**
     * 导出特殊的一些东西
     */
    protected abstract void exportSpecial(IPrintWidget node, IPainter view);
	
	/**
	 * Each printable child goes back through the exporter, so nested containers recurse by widget
	 * type; non-printable children add nothing.
	 */
	protected void exportChildren(IPrintWidgetContainer widgetContainer, Canvas viewContainer) {
		if (widgetContainer.hasChildren()) {
			Iterator it = widgetContainer.getChildren().iterator();
			while (it.hasNext()) {
				IPrintWidget widget = (IPrintWidget)it.next();
				if (widget.isPrintable()) {
					IPainter child = getExporter().translate(widget);
					viewContainer.addPainter(child);
				}
			}
		}
	}

}
