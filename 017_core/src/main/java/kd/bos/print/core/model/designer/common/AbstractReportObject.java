/*
 * Adds position, size and print flags to an element. Position and size are stored in lom units and
 * turned into pixels by Util.lom2Pixel. The four position and size setters fire a property change
 * named after their field, but only when the value actually changes. Hit tests build a page
 * rectangle from the point ContainerUtil returns plus the pixel width and height, then widen it by
 * a margin.
 */
package kd.bos.print.core.model.designer.common;

import java.awt.Point;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ElementPath;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.ContainerUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.util.StringUtils;

/**
 * 抽象打印碎片基类，实现IReportObject接口扩展的方法
 * 
 */
public abstract class AbstractReportObject extends AbstractElement implements
		IReportObject {
	/**
	 * Protected, so subclasses can write these directly, but such writes fire no property change
	 * event.
	 */
	protected int widthLom;
	protected int heightLom;
	private int xLom;
	private int yLom;
	private boolean isLockedField;
	private boolean isHorizontalFillField = false;
	private boolean isVerticalFillField = false;
	private boolean isPrintField;
	private boolean isDisabledField;
	
	private String printAtPage;

	@Override
	public int getXLom() {
		return this.xLom;
	}

	@Override
	public void setXLom(int x) {
		// Setting the same value fires nothing, and listeners receive both the old and the new
		// value.
		if (x != this.xLom) {
			int old = this.xLom;
			this.xLom = x;
			this.firePropertyChange("xLom", old, x);
		}
	}

	@Override
	public int getYLom() {
		return this.yLom;
	}

	@Override
	public void setYLom(int y) {
		if (y != this.yLom) {
			int old = this.yLom;
			this.yLom = y;
			this.firePropertyChange("yLom", old, y);
		}
	}

	@Override
	public int getHeightLom() {
		return heightLom;
	}

	@Override
	public void setHeightLom(int height) {
		if (height != heightLom) {
			int old = heightLom;
			heightLom = height;
			this.firePropertyChange("heightLom", old, height);
		}
	}

	@Override
	public int getWidthLom() {
		return widthLom;
	}

	@Override
	public void setWidthLom(int width) {
		if (width != widthLom) {
			int old = widthLom;
			widthLom = width;
			this.firePropertyChange("widthLom", old, width);
		}
	}

	@Override
	public String getPrintAtPage() {
		// A null or blank value reads as "nature", so this getter never returns null.
		if (StringUtils.isBlank(printAtPage)) {
			return "nature";
		} else {
			return printAtPage;
		}
	}

	@Override
	public void setPrintAtPage(String printAtPage) {
		this.printAtPage = printAtPage;
	}

	@Override
	public boolean isHorizontalFill() {
		return isHorizontalFillField;
	}

	@Override
	public void setHorizontalFill(boolean value) {
		isHorizontalFillField = value;
	}

	@Override
	public boolean isVerticalFill() {
		return isVerticalFillField;
	}

	@Override
	public void setVerticalFill(boolean value) {
		isVerticalFillField = value;
	}

	@Override
	public boolean isHorizontalResizable() {
		// Both directions always report resizable here; subclasses can override.
		return true;
	}

	@Override
	public boolean isVerticalResizable() {
		return true;
	}
	
	@Override
	public boolean isLocked() {
		return	this.isLockedField;
	}
	
	@Override
	public void setLocked(boolean locked) {
		this.isLockedField = locked;
	}

	// 像素换算
	public int getX() {// 像素
		return Util.lom2Pixel(getXLom());
	}

	public int getY() {// 像素
		return Util.lom2Pixel(getYLom());
	}

	public int getWidth() {// 像素
		return Util.lom2Pixel(getWidthLom());
	}

	public int getHeight() {// 像素
		return Util.lom2Pixel(getHeightLom());
	}

	// 命中判断
	@Override
	public boolean isPointInside(Point ptAtPage, int ext) {
		// getRectAtPage returns a new Rectangle, so it can be changed in place. For example, a
		// rectangle at (10,20) sized 30x40 with ext 2 becomes (8,18) sized 34x44. A 1x1 rectangle
		// at the point then hits for x from 8 to 41 and y from 18 to 61.
		Rectangle rect = getRectAtPage();
		rect.translate(-ext, -ext);
		rect.width += ext * 2;
		rect.height += ext * 2;
		return rect.intersects(new Rectangle(ptAtPage.x, ptAtPage.y, 1, 1));
	}

	@Override
	public Rectangle getRectAtPage() {
		Point pt = ContainerUtil.getPointAtPage(this);
		Rectangle r = new Rectangle(pt.x, pt.y, this.getWidth(), this
				.getHeight());
		return r;
	}

	@Override
	public void setPrint(boolean value) {
		this.isPrintField = value;
	}

	@Override
	public boolean isPrint() {
		return this.isPrintField;
	}
	
	@Override
	public void setDisabled(boolean value) {
		this.isDisabledField = value;
	}
	
	@Override
	public boolean isDisabled() {
		return this.isDisabledField;
	}

	@Override
	public void afterAdjusted() {

	}

	private ElementPath parent;

	@Override
	public ElementPath getParent() {
		return parent;
	}

	@Override
	public void setParent(ElementPath parent) {
		this.parent = parent;
	}

}
