/*
 * Data-grid detail row that reports row type 2, the code PWDataGrid.createRow maps to this class.
 * It carries a per-page repeat count that starts at 0 and a not-blank flag.
 */
package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * 明细行。
 */
public class PWDetailRow extends AbstractPWDataGridRow
		implements com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDetailRow {
	private int _repeatAtPage = 0;
	private boolean notBlankRow;

	@Override
	public int getRowType() {
		return 2;
	}

	public PWDetailRow() {
		super();
	}

	public PWDetailRow(int cellCount) {
		super(cellCount);
	}

	/**
	 * 设置明细行每页可重复次数
	 */
	public void setRepeatAtPage(int times) {
		this._repeatAtPage = times;
	}

	public int getRepeatAtPage() {
		return _repeatAtPage;
	}

	@Override
	public IPrintWidget copy() {
		PWDetailRow newRow = (PWDetailRow) super.copy();
		return newRow;
	}

	/**
	 * 是否不空明细行
	 */
	public boolean isNotBlankRow() {
		return notBlankRow;
	}

	/**
	 * 设置是否不空明细行
	 */
	public void setNotBlankRow(boolean notBlankRow) {
		this.notBlankRow = notBlankRow;
	}
}
