/*
 * Execution context of a loop container cell, carrying only whether the cell is being output as a
 * blank row.
 */
package kd.bos.print.core.model.widget.loop.context;

import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.grid.datagrid.context.IBlankRowContext;

public class LoopContainerContext extends ExecuteContext implements IBlankRowContext {
	private boolean _isBlankRow;

	public void setBlankRow(boolean isBlankRow) {
		this._isBlankRow = isBlankRow;
	}

	@Override
	public boolean isBlankRow() {
		return _isBlankRow;
	}
}
