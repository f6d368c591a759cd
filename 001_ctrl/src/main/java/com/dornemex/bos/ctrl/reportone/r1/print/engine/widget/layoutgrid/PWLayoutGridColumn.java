/*
 * Holds the width and adjust-width flag of a layout-grid column. The column is never executed
 * itself, because execute always throws, and copy carries both fields to the new column.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

public class PWLayoutGridColumn extends AbstractPrintWidget {
	private int _width;
	private boolean _isAdjustWidth;

	public void setWidth(int w) {
		_width = w;
	}

	public int getWidth() {
		return _width;
	}

	public void setAdjustWidth(boolean is) {
		_isAdjustWidth = is;
	}

	public boolean isAdjustWidth() {
		return _isAdjustWidth;
	}

	@Override
	public IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException {
		throw new R1PrintException("不支持的方法");
	}

	@Override
	protected void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException {

	}

	public IPrintWidget copy() {
		PWLayoutGridColumn output = (PWLayoutGridColumn) super.copy();
		// Both fields are assigned explicitly on the object returned by the superclass copy.
		output._width = _width;
		output._isAdjustWidth = _isAdjustWidth;

		return output;
	}
}
