/*
 * Data-bound grid widget that keeps every row's cell count in step with its column count and
 * stores a datasource name and paging options. Rows are built from a numeric type code and can be
 * inserted at any index. copy carries the grid-level settings across. The first getContext call
 * creates a GridExecuteContext, and later calls return that same instance.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;

/**
 * 数据表格
 */
public class PWDataGrid extends AbstractPWGrid<AbstractPWDataGridRow, PWDataGridColumn> implements IDatasourceSupport {
	private static final Log log = LogFactory.getLog(PWDataGrid.class);

	public static final String ExtProp_SinkToBottom = "sinkToBottom";// 标记元素沉底

	private String ds;
	/**
	 * 每页是否固定行数。
	 */
	private boolean fixedRowAtPage;
	private int fixedRowCount;

	/**
	 * 是否显示每一页的表头。
	 */
	private boolean titleRowEveryPage;

	@Override
	public AbstractPWDataGridRow addRow(int type) {
		// Passing the current row count as the index appends the row, so a grid with 3 rows gets
		// the new row at index 3.
		return createRow(type, rows.size());
	}

	@Override
	protected AbstractPWDataGridRow createRow(int type, int rowIndex) {
		AbstractPWDataGridRow row;
		// Type codes 1 and 3 build a PWNormalRow, which keeps the code. Code 2 builds a detail
		// row, 4 a group row and 5 an extend row. Any other code, such as 0, throws, and no row is
		// added.
		if (type == 1 || type == 3) {
			row = new PWNormalRow(columns.size(), type);
		} else if (type == 2) {
			row = new PWDetailRow(columns.size());
		} else if (type == 5) {
			row = new PWExtendRow(columns.size());
		} else if (type == 4) {
			row = new PWGroupRow(columns.size());
		} else {
			throw new IllegalArgumentException("Type error.");
		}

		// rowIndex must lie between 0 and the current size, and rows at or after it shift down by
		// one.
		rows.add(rowIndex, row);
		return row;
	}

	@Override
	public PWDataGridColumn addColumn() {
		PWDataGridColumn col = new PWDataGridColumn();
		columns.add(col);

		// Existing rows each get one new cell so cells stay aligned with columns: 3 rows of 4
		// cells become 3 rows of 5.
		int c = this.getRowsCount();
		for (int i = 0; i < c; i++) {
			this.getRow(i).addCell();
		}
		return col;
	}

	@Override
	public IPrintWidget copy() {
		// The cast relies on super.copy returning a PWDataGrid. The grid-level settings are then
		// copied here one by one.
		PWDataGrid outputGrid = (PWDataGrid) super.copy();
		outputGrid.setDatasource(this.getDatasource());
		outputGrid.setFixedRowCount(this.getFixedRowCount());
		outputGrid.setFixedRowAtPage(this.isFixedRowAtPage());
		outputGrid.setTitleRowEveryPage(this.isTitleRowEveryPage());
		outputGrid.setNotBlankRow(this.isNotBlankRow());
		return outputGrid;
	}

	@Override
	public GridExecuteContext getContext() {
		return this.getGridExecuteContext();
	}

	private GridExecuteContext getGridExecuteContext() {
		// The cast requires that any context already stored in _executeContext is a
		// GridExecuteContext.
		if (_executeContext == null)
			_executeContext = new GridExecuteContext();
		return (GridExecuteContext) _executeContext;
	}

	public boolean isFixedRowAtPage() {
		return this.fixedRowAtPage;
	}

	public void setFixedRowAtPage(boolean fixedRowAtPage) {
		this.fixedRowAtPage = fixedRowAtPage;
	}

	public int getFixedRowCount() {
		return this.fixedRowCount;
	}

	public void setFixedRowCount(int fixedRowCount) {
		this.fixedRowCount = fixedRowCount;
	}

	public boolean isTitleRowEveryPage() {
		return this.titleRowEveryPage;
	}

	public void setTitleRowEveryPage(boolean titleRowEveryPage) {
		this.titleRowEveryPage = titleRowEveryPage;
	}

	@Override
	public void setDatasource(String source) {
		ds = source;
	}

	@Override
	public String getDatasource() {
		return ds;
	}
}
