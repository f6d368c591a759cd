/*
 * Keeps a layout-grid row as an ordered list of cells, together with its height and the
 * height-adjust, maximum-height and remaining-content values from IAdjustHeightSupport. Cells are
 * appended through the package-private addCell overloads or replaced by index. The row itself is
 * never executed, because execute always throws.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.IPrintWidget;

import java.util.ArrayList;

public class PWLayoutGridRow extends AbstractPrintWidget implements IAdjustHeightSupport {
	private ArrayList cells;
	private int height;
	
	// 每一个 Row 对于高度来说是一致的
	private boolean isAdjustHeightField;
	private int maxHeightToAdjustField;
	// 是否有超出高度的纯文本数据要输出
	private boolean isRemainContentField;

	// 可能存在空行(Row)，所以外界传来一个列(Col)数量的值
	public PWLayoutGridRow() {
		this(0);
	}

	/**
	 * Builds size new empty cells in order; size 0 leaves the list empty.
	 */
	PWLayoutGridRow(int size) {
		cells = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			addCell();
		}
	}

	PWLayoutGridCell addCell() {
		PWLayoutGridCell cell = new PWLayoutGridCell();
		return addCell(cells.size(), cell);
	}

	void addCell(PWLayoutGridCell cell) {
		// 在末尾追加单元格
		addCell(cells.size(), cell);
	}
	
	private PWLayoutGridCell addCell(int cellIndex, PWLayoutGridCell cell) {
		// An index equal to the size appends; any index outside 0 to size is ignored and returns
		// null without adding.
		if (cellIndex < 0 || cellIndex > cells.size())
			return null;

		cells.add(cellIndex, cell);

		return cell;
	}

	/**
	 * 替换单元格
	 * 
	 * @param cell
	 * @param cellIndex
	 *            替换的列号下标
	 */
	public void setCell(PWLayoutGridCell cell, int cellIndex) {
		// There is no range check here: an index outside the list makes ArrayList.set throw,
		// whereas getCell returns null.
		cells.set(cellIndex, cell);
	}

	public PWLayoutGridCell getCell(int cellIndex) {
		if (cellIndex < 0 || cellIndex >= cells.size())
			return null;
		return (PWLayoutGridCell) cells.get(cellIndex);
	}

	public int getCellCount() {
		return cells.size();
	}

	public void setHeight(int h) {
		this.height = h;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public IPrintWidget copy() {
		PWLayoutGridRow newRow = (PWLayoutGridRow) super.copy();

		// Only the height is set explicitly on the copy; no cells are added to it here.
		newRow.setHeight(getHeight());

		return newRow;
	}

	@Override
	public IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException {
		throw new R1PrintException("不支持的方法");
	}

	@Override
	protected void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException {
	}

	@Override
	public void setAdjustHeight(boolean isAdjustHeight) {
		this.isAdjustHeightField = isAdjustHeight;
	}

	@Override
	public boolean isAdjustHeight() {
		return isAdjustHeightField;
	}

	@Override
	public void setMaxHeightToAdjust(int maxHeight) {
		this.maxHeightToAdjustField = maxHeight;
	}

	@Override
	public int getMaxHeightToAdjust() {
		return maxHeightToAdjustField;
	}

	@Override
	public void setRemainContent(boolean isRemain) {
		this.isRemainContentField = isRemain;
	}

	@Override
	public boolean isRemainContent() {
		return this.isRemainContentField;
	}

}
