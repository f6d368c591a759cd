/*
 * Turns an image painter into an XlsImageCell carrying the painter's image and scale setting.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;

/**
 * 图片绘制组件<br>
 *
 */
public class ImageCell_V2X extends AR1PNode_V2X {

	/**
	 * 创建目标对象
	 */
	@Override
	protected IXlsNode createXlsNode() {
		return new XlsImageCell();
	}

	/**
	 * 转化图片配置信息
	 */
	@Override
	protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
		// Both casts expect an ImageCell painter and the node made by createXlsNode; any other
		// type throws ClassCastException.
		ImageCell cell = (ImageCell) painter;
		XlsImageCell xlsCell = (XlsImageCell) xlsObj;
		xlsCell.setImage(cell.getImage());
		xlsCell.setScaleModel(cell.getScale());
		// export has already set the parent, so a containing XlsContainer can be marked as holding
		// a picture.
		IXlsNode parent = xlsObj.getParent();
		if (parent instanceof XlsContainer) {
			((XlsContainer) parent).setPicContianer();
		}
	}
}
