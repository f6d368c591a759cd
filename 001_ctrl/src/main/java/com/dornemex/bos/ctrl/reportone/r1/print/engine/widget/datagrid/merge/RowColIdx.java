package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.merge;

/**
 * A cell position in a grid: row and column index.
 */
public class RowColIdx {
	private final int row;
	private final int col;

	public RowColIdx(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}
}
