/*
 * Represents one cell of a loop area. The loop area sets this template's datasource, blank-row
 * flag and output parent, executes it once per data position, and then places the returned copy
 * and tags it with its row and column. executing fills the copy's text from one field read at the
 * current data cursor.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop;

import kd.bos.print.core.execute.ExecuteContext;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.exception.R1PrintRuntimeException;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop.context.LoopContainerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：循环区容器
 */
public class PWLoopContainer extends AbstractPrintWidgetText
	implements IPrintWidgetContainer
{
	/**
	 * These are set by the loop area on each output copy after execution, not on the template.
	 */
	private int _rowIdx;
	private int _colIdx;

	/**
	 * The copy shares this value object with the template instead of duplicating it.
	 */
	private ACellValue _cellValue;

	private ArrayList _children;

	public PWLoopContainer()
	{
	}

	@Override
	public IPrintWidget copy()
	{
		PWLoopContainer outputCtn = (PWLoopContainer)super.copy();
		outputCtn.setCellValue(getCellValue());
		return outputCtn;
	}
	
	@Override
	public ExecuteContext getContext()
	{
		return getMyContext();
	}
	LoopContainerContext getMyContext()
	{
		if (_executeContext == null)
			_executeContext = new LoopContainerContext();
		return (LoopContainerContext)_executeContext;
	}

	@Override
	protected void executing(
        IWidgetExecuteHelper helper, IPrintWidget outputWidget)
        throws R1PrintException
	{
		// A blank cell skips value lookup entirely, so its output keeps no field value.
		if (getMyContext().isBlankRow())
			return;

		PWLoopContainer outputCtn = (PWLoopContainer)outputWidget;

		// 取值
		ACellValue cellValue = getCellValue();
		// With no cell value the output gets no value from data; a FIELD value is read from this
		// container's own datasource at whatever row the loop area's cursor is on.
		if (cellValue != null)
			switch (cellValue.getCellType())
			{
			case ACellValue.FIELD:	// 字段取值
				String field = ((CellValueField)cellValue).getField();
				outputCtn.setOutputValue(
					getDataHelper(helper, getDatasource()).getFieldValue(
						getDatasource(), field));
				outputCtn.formatOutput();
				break;

			// FIELD is the only cell type handled; any other type fails at runtime.
			default:
				throw new R1PrintRuntimeException("Programmer must be dizzy.");
			}
	}

	@Override
	public void addChild(IPrintWidget w)
	{
		getChildren().add(w);
	}

	@Override
	public List getChildren()
	{
		if (_children == null)
			_children = new ArrayList();
		return _children;
	}
	@Override
	public boolean hasChildren()
	{
		// A null or empty list counts as no children, and checking does not create the list.
		if (_children == null || _children.size() == 0)
			return false;
		return true;
	}

	public void setCellValue(ACellValue cellValue)
	{
		_cellValue = cellValue;
	}
	public ACellValue getCellValue()
	{
		return _cellValue;
	}

	public void setRowIdx(int idx)
	{
		_rowIdx = idx;
	}
	public int getRowIdx()
	{
		return _rowIdx;
	}

	public void setColIdx(int idx)
	{
		_colIdx = idx;
	}
	public int getColIdx()
	{
		return _colIdx;
	}
}
