/*
 * Keeps per-execution state for a layout grid across page breaks: the last row index that asked
 * for a page break, and a row held back for later output. setRowCursorMemo with checking turned on
 * stops a run in which the same row keeps asking to paginate. The pagination life-cycle hooks do
 * nothing: the context never reports itself dead or asking to be revived.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.context;

import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.IPaginationSupport;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.PWLayoutGridRow;

/**
 * 描述：布局网格“执行上下文”（ExecuteContext），缓存执行过程中需要暂时保留在内存的东西。
 */
public class LayoutGridExecuteContext extends ExecuteContext
	implements IPaginationSupport.IPaginationContext
{
	/**
	 * -1 means no row has been recorded yet; resetState puts it back to -1 so the next check
	 * passes.
	 */
	private int _rowCursorMemo = -1;
	/**
	 * resetState leaves this row in place, so a held-back row survives a state reset.
	 */
	private PWLayoutGridRow _rowDelayOutput;

	public LayoutGridExecuteContext()
	{
	}

	@Override
	public void resetState()
	{
		_rowCursorMemo = -1;
	}

	/**
	 * 请慎用此标记
	 */
	public void setRowCursorMemo(int rowIndex, boolean toCheck)
		throws R1PrintException
	{
		// With the check on, the same index twice in a row throws: memo 5 then setRowCursorMemo(5,
		// true) throws, while (6, true) or (5, false) just stores the new index.
		if (toCheck)
			if (_rowCursorMemo != -1 && _rowCursorMemo == rowIndex)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("不可能总是这一行要求分页，会死循环的！");
				sb.append("这可能是模板设计不合理造成的，也可能是打印引擎的问题。");
				sb.append(" 行：");
				sb.append(rowIndex);
				throw new R1PrintException(sb.toString());
			}
		_rowCursorMemo = rowIndex;
	}
	public int getRowCursorMemo()
	{
		return _rowCursorMemo;
	}

	public void setRowDelayOutput(PWLayoutGridRow outputRow)
	{
		_rowDelayOutput = outputRow;
	}
	public PWLayoutGridRow getRowDelayOutput()
	{
		return _rowDelayOutput;
	}

	@Override
	public void relive()
	{
	}

	@Override
	public void dead()
	{
	}

	@Override
	public boolean isDead()
	{
		return false;
	}

	@Override
	public boolean isRequestRelive()
	{
		return false;
	}
}
