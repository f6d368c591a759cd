package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid;

import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;

/**
 * A row of a data grid as the old engine runs it: its cells and whether it was put out once on
 * the current page. The grid rows of the print model are these rows.
 */
public interface AbstractPWDataGridRow {
	int getCellCount();

	PWDataGridCell getCell(int cellIndex);

	int getRowType();

	int getHeight();

	boolean isOutputOnce();

	void setOutputOnce(boolean outputOnce);
}
