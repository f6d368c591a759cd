/*
 * Execution state for one data grid: a row cursor and a remaining row height, both ints that start
 * at 0 and change only through their setters.
 */
package kd.bos.print.core.model.widget.grid.datagrid.context;

import kd.bos.print.core.execute.ExecuteContext;

public class GridExecuteContext extends ExecuteContext {
	private int rowCursor;
	private int remainRowHeight;

	/**
	 * 获取当前行索引
	 */
	public int getRowCursor() {
		return rowCursor;
	}

	/**
	 * 设置行索引
	 */
	public void setRowCursor(int curIndex) {
		rowCursor = curIndex;
	}

	/**
	 * 获取当前剩余高度
	 */
	public int getRemainRowHeight() {
		return remainRowHeight;
	}

	/**
	 * 设置剩余行高度
	 */
	public void setRemainRowHeight(int remainHeight) {
		remainRowHeight = remainHeight;
	}
}
