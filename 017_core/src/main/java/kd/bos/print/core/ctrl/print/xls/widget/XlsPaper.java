/*
 * Represents one spreadsheet page that collects its cell nodes and, as each is added, records the
 * cell edges as vertical and horizontal line positions in two LinesList objects. toXml writes the
 * page as a paper element holding the container's own XML followed by a children element, the
 * element that XlsNodeContainer.toPaper iterates when rebuilding a page.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;
import kd.bos.print.core.ctrl.print.xls.output.LinesList;
import kd.bos.print.core.model.ui.component.PainterInfo;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class XlsPaper extends XlsContainer {

	/**
	 * 单页基本属性
	 */
	private PainterInfo _painterInfo;

	/**
	 * 单页水平线坐标集合
	 */
	private LinesList _horizonLines = new LinesList();

	/**
	 * 单页垂直线坐标集合
	 */
	private LinesList _verticalLines = new LinesList();

	private Logger _log = Logger.getLogger(XlsPaper.class);

	/**
	 * 添加单元格<br>
	 * 单元格基本形状，单元格的坐标也会添加到单页坐标集合
	 */
	public void addNode(IXlsNode node) {
		// Null nodes are neither recorded nor added.
		if (node == null) {
			return;
		}
		// X1 and X2 go to the vertical list and Y1 and Y2 to the horizontal one; if
		// OutOfSizeException is thrown, the remaining edges of that node are skipped but the node
		// is still added below.
		try {
			_verticalLines.add(node.getX1());
			_verticalLines.add(node.getX2());
			_horizonLines.add(node.getY1());
			_horizonLines.add(node.getY2());
		} catch (OutOfSizeException e) {
			_log.error(ResManager.loadKDString("单页列数大于255？!", "XlsPaper_0", "bos-print-core", new Object[0]) + e.getMessage());
		}

		getChildren().add(node);
	}

	/**
	 * 水平线坐标集合
	 */
	public LinesList getHorizonLines() {
		return _horizonLines;
	}

	/**
	 * 垂直线坐标集合
	 */
	public LinesList getVerticalLines() {
		return _verticalLines;
	}

	/**
	 * 单页类基本属性
	 */
	public void setPaintInfo(PainterInfo painterInfo) {
		_painterInfo = painterInfo;
	}

	public PainterInfo getPainterInfo() {
		return _painterInfo;
	}

	@Override
	public Element toXml() {
		Element pageXml = new Element("paper");
		pageXml.addContent(super.toXml());
		pageXml.addContent(this.child2Xml());
		return pageXml;
	}

	private Element child2Xml() {
		Element childrenNode = new Element("children");
		List children = this.getChildren();
		// Children are written in list order, so reading them back keeps the same order.
		for (int index = 0; index < children.size(); index++) {
			IXlsNode node = (IXlsNode) children.get(index);
			childrenNode.addContent(node.toXml());
		}
		return childrenNode;
	}

}
