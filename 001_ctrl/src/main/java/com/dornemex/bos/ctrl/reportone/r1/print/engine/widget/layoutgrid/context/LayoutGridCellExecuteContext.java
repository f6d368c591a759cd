/*
 * Holds one flag per layout grid cell execution that records whether the cell was already output
 * while its height was being adjusted.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.context;

import kd.bos.print.core.execute.ExecuteContext;

/**
 * 描述：布局网格单元格“执行上下文”（ExecuteContext），缓存执行过程中需要暂时保留在内存的东西。
 */
public class LayoutGridCellExecuteContext extends ExecuteContext
{
	/**
	 * Starts false; only the setter changes it, so a reused context keeps whatever value was last
	 * set.
	 */
	private boolean _isOutputedWhenAdjustHeight = false;

	public LayoutGridCellExecuteContext()
	{
	}

	public void setOutputedWhenAdjustHeight(boolean isOutputed)
	{
		_isOutputedWhenAdjustHeight = isOutputed;
	}

	public boolean isOutputedWhenAdjustHeight()
	{
		return _isOutputedWhenAdjustHeight;
	}
}
