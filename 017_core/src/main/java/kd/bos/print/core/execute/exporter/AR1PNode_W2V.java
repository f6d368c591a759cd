/*
 * Converts a tree of print widgets into a tree of painters for display. `exporting` creates the
 * painter through `createViewt`, sets its bounds and style, then calls the subclass hook
 * `exportSpecial`. Container subclasses call `exportChildren`, which passes each printable child
 * back to the exporter's `translate`, so the conversion recurses down the tree. The exporter
 * reuses one translator per widget type and sets its node before each call.
 */
package kd.bos.print.core.execute.exporter;

import java.awt.Rectangle;
import java.util.Iterator;

import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.StyleAccess;

/**
 * 报表树节点转换为UI树节点的转换类
 */
public abstract class AR1PNode_W2V {

	private IPrintWidget _node;
	private R1PrintW2VExporter _exporter;

	public AR1PNode_W2V() {
	}

	/**
	 * 设置此转换类所属的R1PrintW2VExporter
	 * 此处主要是为了方便子类调用R1PrintW2VExporter中的
	 * 共用方法
	 * @param _exporter
	 */
	public void setExporter(R1PrintW2VExporter _exporter) {
		this._exporter = _exporter;
	}

	protected R1PrintW2VExporter getExporter() {
		return _exporter;
	}

	public void setNode(IPrintWidget node) {
		this._node = node;
	}

	protected IPrintWidget getNode() {
		return _node;
	}

	/**
	 * 将报表中的widget转换成UIcomponent，作为容器的widget，
	 * 其子节点的转换也在其中完成
	 * @return
	 */
	public IPainter exporting() {
		IPainter view = createViewt(getNode());
		// Common bounds and style are set before exportSpecial, so a subclass works on a painter
		// that is already positioned.
		exportCommon(getNode(), view);
		exportSpecial(getNode(), view);
		return view;
	}

	private void exportCommon(IPrintWidget widget, IPainter view) {
		//输出widget的范围
		Rectangle rect = widget.getRectangle();
		if (rect != null) {
			// Coordinates are converted with lomToPrintPoint, and one point is added to both width
			// and height.
			view.setPainterBounds((float) KDPrinterUtils.lomToPrintPoint(rect.x),
					(float) KDPrinterUtils.lomToPrintPoint(rect.y),
					(float) KDPrinterUtils.lomToPrintPoint(rect.width)+1.0F,
					(float) KDPrinterUtils.lomToPrintPoint(rect.height)+1.0F);
		}
		view.setStyle(StyleAccess.getStyle(widget));
	}

	protected void exportChildren(IPrintWidgetContainer widgetContainer, Canvas viewContainer) {
		if (widgetContainer.hasChildren()) {
			Iterator it = widgetContainer.getChildren().iterator();
			while(it.hasNext()) {
				IPrintWidget widget = (IPrintWidget)it.next();
				// Non-printable children are skipped and get no painter.
				if(widget.isPrintable()) {
					// The exporter returns the cached translator for the child's type, so a child
					// of the container's own type is converted by this same instance with a new
					// node.
					IPainter child = getExporter().translate(widget);
					viewContainer.addPainter(child);
				}

			}
		}
	}

	protected abstract IPainter createViewt(IPrintWidget node);

	protected abstract void exportSpecial(IPrintWidget widget, IPainter view);
}
