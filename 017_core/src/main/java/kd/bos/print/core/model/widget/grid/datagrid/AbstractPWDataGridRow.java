/*
 * Base row for data grids: adding or inserting a cell always creates a new empty PWDataGridCell
 * and hands it to the inherited grid-row storage. Each row also carries two flags,
 * display-every-page and output-once, which are only read and written through plain accessors.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

/**
 * 抽象的表格行。
 */
public abstract class AbstractPWDataGridRow extends AbstractPWGridRow<PWDataGridCell> implements IAdjustHeightSupport,
		com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.AbstractPWDataGridRow {
	private boolean displayEveryPage;
	private boolean outputOnce;

	public AbstractPWDataGridRow() {
		// Starts with zero cells. Cells come later, for example when PWDataGrid.addColumn calls
		// addCell once on each row.
		this(0);
	}

	AbstractPWDataGridRow(int cellCount) {
		super(cellCount);
	}

	@Override
	protected PWDataGridCell addCell() {
		PWDataGridCell cell = new PWDataGridCell();
		return super.addCell(cell);
	}

	@Override
	protected PWDataGridCell insertCell(int cellIndex) {
		PWDataGridCell cell = new PWDataGridCell();
		// Unlike addCell, which appends, this places the new cell at cellIndex, so later cells
		// shift right by one.
		return this.addCell(cellIndex, cell);
	}

	public boolean isDisplayEveryPage() {
		return this.displayEveryPage;
	}

	public void setDisplayEveryPage(boolean displayEveryPage) {
		this.displayEveryPage = displayEveryPage;
	}

	@Override
	public boolean isOutputOnce() {
		return outputOnce;
	}

	@Override
	public void setOutputOnce(boolean outputOnce) {
		this.outputOnce = outputOnce;
	}
}
