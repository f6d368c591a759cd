/*
 * Layout grid widget: each new row is sized to the current column count, and adding a column
 * appends one cell to every existing row.
 */
package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

/**
 * 布局打印控件
 */
public class PWLayoutGrid extends AbstractPWGrid<PWLayoutGridRow, PWLayoutGridColumn> {

	@Override
	protected PWLayoutGridRow createRow(int type, int rowIndex) {
		PWLayoutGridRow row = new PWLayoutGridRow(this.getColumnCount());
		// The row is always appended; type and rowIndex have no effect here.
		this.rows.add(row);
		return row;
	}

	@Override
	public PWLayoutGridColumn addColumn() {
		PWLayoutGridColumn col = new PWLayoutGridColumn();
		columns.add(col);

		int c = this.getRowsCount();
		for (int i = 0; i < c; i++) {
			getRow(i).addCell();
		}
		return col;
	}
}
