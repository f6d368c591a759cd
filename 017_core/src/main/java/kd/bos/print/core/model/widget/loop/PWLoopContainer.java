/*
 * One repeated cell of a loop area: it holds child widgets, a cell value, and its zero-based row
 * and column position in the area's output grid. Its context, created on first use, is a
 * LoopContainerContext that carries the blank-row flag.
 */
package kd.bos.print.core.model.widget.loop;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.loop.context.LoopContainerContext;

public class PWLoopContainer extends AbstractPrintWidgetText implements IPrintWidgetContainer {

	/**
	 * The column index drives the x shift and widening applied by PWLoopArea.adjustWidth.
	 */
	private int _rowIdx;
	private int _colIdx;
	private ACellValue _cellValue;
	private ArrayList _children;

	@Override
	public IPrintWidget copy() {
		PWLoopContainer outputCtn = (PWLoopContainer) super.copy();

		// The copy shares the same cell value object by reference rather than a clone; row and
		// column indices are not set here.
		outputCtn.setCellValue(getCellValue());

		return outputCtn;
	}

	@Override
	public ExecuteContext getContext() {
		return getMyContext();
	}

	LoopContainerContext getMyContext() {
		if (_executeContext == null) {
			_executeContext = new LoopContainerContext();
		}
		return (LoopContainerContext) _executeContext;
	}

	@Override
	public void addChild(IPrintWidget w) {
		getChildren().add(w);
	}

	@Override
	public List getChildren() {
		if (_children == null)
			_children = new ArrayList();
		return _children;
	}

	@Override
	public boolean hasChildren() {
		// Reports false both when the list was never created and when it is empty, without
		// creating it the way getChildren does.
		if (_children == null || _children.size() == 0)
			return false;
		return true;
	}

	public void setCellValue(ACellValue cellValue) {
		this._cellValue = cellValue;
	}

	public ACellValue getCellValue() {
		return _cellValue;
	}

	public void setRowIdx(int idx) {
		this._rowIdx = idx;
	}

	public int getRowIdx() {
		return _rowIdx;
	}

	public void setColIdx(int idx) {
		this._colIdx = idx;
	}

	public int getColIdx() {
		return _colIdx;
	}
}
