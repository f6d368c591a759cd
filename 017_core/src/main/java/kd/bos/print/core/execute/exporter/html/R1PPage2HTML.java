/*
 * Exports a page widget. In HTML mode, exportSpecial only runs exportChildren, which orders the
 * page's children by their vertical position, top first, and appends each printable child's
 * translated HTML. The painter variant places any background picture as a layer-1 ImageCell,
 * offset on the page and stretched to the page's far edges. The background uses a left/top-aligned
 * style that is built once.
 */
package kd.bos.print.core.execute.exporter.html;

import java.awt.Point;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.execute.exporter.AR1PNode2HTML;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;

public class R1PPage2HTML extends AR1PNode2HTML {
	/**
	 * Built lazily by getBackgroundSa and reused for every background image this instance creates.
	 */
	private StyleAttributes _backgroundSa;

	protected IPainter createViewt(IPrintWidget node) {
		return new Page();
	}

	protected void exportSpecial(IPrintWidget widget, IPainter view) {
		//定义控件
		PWPage widgetPage = (PWPage) widget;
		Page printPage = (Page) view;
		byte[] background = widgetPage.getBackgroundPicture();
		//判断背景图片是否存在，存在设置相关样式
		if (background != null) {
			ImageCell imageCell = new ImageCell();
			imageCell.setImage(ImageUtil.makeImage(background));
			imageCell.setLayer(1);
			imageCell.setStyle(Styles.getStyle(getBackgroundSa()));
			Point offset = widgetPage.getBackgroundOffset();
			float x = (float) KDPrinterUtils.lomToPrintPoint(offset.x);
			float y = (float) KDPrinterUtils.lomToPrintPoint(offset.y);
			float width = printPage.getWidth();
			float height = printPage.getHeight();
			// Example: on a 600 by 800 point page with an offset that converts to 20 and 30, the
			// bounds become 20, 30, 580, 770, so the image ends exactly at the page edges.
			imageCell.setPainterBounds(x, y, width - x, height - y);
			printPage.addPainter(imageCell);
		}
	}

	// 重写输出子控件，子控件排序从上往下
	@Override
	protected void exportChildren(IPrintWidget widget) {
		//定义控件
		PWPage widgetPage = (PWPage) widget;
		//判断下面是否含有控件
		if (widgetPage.hasChildren()) {
			//定义控件数组
			List<AbstractPrintWidget> children = widgetPage.getChildren();
			//排序处理
			children = children.stream()
					.sorted((a, b) -> Double.compare(a.getRectangle().getY(), b.getRectangle().getY())).collect(Collectors.toList());
			//遍历数组并拼接字符串
			for (AbstractPrintWidget childWidget : children) {
				// Children are visited in the sorted copy's order, which holds them by ascending
				// rectangle Y. The stream sort is stable, so children with equal Y keep their
				// original relative order.
				if (childWidget.isPrintable()) {
					String child = getExporter().translate(childWidget, getExporter().getExecuteHelper());
					addContent(child);
				}
			}
		}
	}

	private StyleAttributes getBackgroundSa() {
		if (_backgroundSa == null) {
			_backgroundSa = Styles.getDefaultSA();
			_backgroundSa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
			_backgroundSa.setVerticalAlign(Styles.VerticalAlignment.TOP);
		}
		return _backgroundSa;
	}

	/**
	 * The child HTML is all written through addContent, so the returned string is always empty.
	 */
	@Override
	protected String exportSpecial(IPrintWidget widget) {
		exportChildren(getNode());
		StringBuilder content = new StringBuilder();
		return content.toString();
	}
}
