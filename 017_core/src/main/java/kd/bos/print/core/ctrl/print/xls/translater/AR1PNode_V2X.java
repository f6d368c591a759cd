/*
 * Base for turning one painter into a spreadsheet node: export gets an empty node from
 * createXlsNode, links it to the given parent, copies bounds, style, background, layer and painter
 * key, then lets exportSpecial add type-specific data. setNode must be called before export, and
 * setExporter before exportChildren, which passes each child painter back to the exporter's
 * translate with the new node as parent.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import java.util.Iterator;
import java.util.List;

import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * 绘制组件导出器<br>
 * 子类定义具体转换操作<br>
 */
public abstract class AR1PNode_V2X {

	private R1PrintV2XExporter _exporter;

	private IPainter _node;

	public void setExporter(R1PrintV2XExporter exporter) {
		_exporter = exporter;
	}

	public R1PrintV2XExporter getExporter() {
		return _exporter;
	}

	public void setNode(IPainter node) {
		_node = node;
	}

	public IPainter getNode() {
		return _node;
	}

	/**
	 * 转换 painter
	 */
	public IXlsNode export(IXlsNode parent) {
		IXlsNode xlsObj = createXlsNode();
		// The parent is set before exportSpecial runs so subclasses can inspect it there.
		xlsObj.setParent(parent);
		exportCommon(getNode(), xlsObj);
		exportSpecial(getNode(), xlsObj);
		return xlsObj;
	}

	/**
	 * 导出通用属性
	 */
	private void exportCommon(IPainter painter, IXlsNode xlsObj) {
		xlsObj.setBounds(painter.getX(), painter.getY(), painter.getWidth(),
				painter.getHeight());
		xlsObj.setStyle(painter.getStyle());
		xlsObj.setBackGround(painter.getBackGround());
		xlsObj.setLayer(painter.getLayer());
		xlsObj.setId(painter.getPainterKey());
	}

	/**
	 * xlsObj的子对象处理
	 */
	protected void exportChildren(IPainter painter, IXlsNode xlsObj) {
		// 是否有子对象
		List children = painter.getAllPainter();
		// A null child list means nothing is added; translated children are added to xlsObj in the
		// painter's order.
		if (children != null) {
			// 有子对象，遍历每个子对象
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				IPainter child = (IPainter) iter.next();
				IXlsNode node = getExporter().translate(child, xlsObj);
				xlsObj.addNode(node);
			}
		}
	}

	/**
	 * 转换spreadsheet特有属性
	 * 
	 * @param painter
	 * @param xlsObj
	 */
	protected abstract void exportSpecial(IPainter painter, IXlsNode xlsObj);

	/**
	 * 创建一个转换目标
	 * 
	 * @return
	 */
	protected abstract IXlsNode createXlsNode();
}
