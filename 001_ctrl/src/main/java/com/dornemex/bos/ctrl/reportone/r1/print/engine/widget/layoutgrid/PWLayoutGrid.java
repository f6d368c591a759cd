/*
 * Runs a layout grid of the print model in one pass and returns a copy of that model holding every
 * row, with each cell executed with the grid's page as owner. isOutputEnd is always true, so the
 * grid never continues on another page. The context only supplies that owner page, and copies
 * share the wrapped model.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.context.LayoutGridExecuteContext;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPaginationSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;

/**
 * The old engine's layout grid: every cell of the print model's layout grid run as a text
 * against the current data rows, the whole grid put out on one page.
 */
public class PWLayoutGrid extends AbstractPrintWidget implements IPaginationSupport {
	private kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid model;

	public PWLayoutGrid() {
		this(new kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid());
	}

	public PWLayoutGrid(kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid model) {
		this.model = model;
		setId(model.getId());
		setKey(model.getKey());
		setType(model.getType());
		setRectangle(model.getRectangle());
		setStyle(model.getStyle());
		setPreScript(model.getPreScript());
		setScript(model.getScript());
		setPrintable(model.isPrintable());
	}

	@Override
	public LayoutGridExecuteContext getContext() {
		// Any context of another type is replaced by a new LayoutGridExecuteContext before the
		// cast.
		if (!(_executeContext instanceof LayoutGridExecuteContext)) {
			_executeContext = new LayoutGridExecuteContext();
		}
		return (LayoutGridExecuteContext) _executeContext;
	}

	@Override
	public boolean isOutputEnd() {
		return true;
	}

	@Override
	public IPrintWidget copy() {
		PWLayoutGrid grid = (PWLayoutGrid) super.copy();
		grid.model = model;
		return grid;
	}

	@Override
	public IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException {
		helper.runScript(this, IWidgetExecuteHelper.ScriptType_Pre);
		// The owner is read once and handed to every cell before it runs.
		PWPage owner = getContext().getOwner();
		kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid out =
				(kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid) model.copy();
		out.setId(getId());
		int height = 0;
		for (int i = 0; i < model.getRowsCount(); i++) {
			PWLayoutGridRow row = model.getRow(i);
			PWLayoutGridRow outRow = (PWLayoutGridRow) row.copy();
			for (int j = 0; j < row.getCellCount(); j++) {
				PWLayoutGridCell cell = row.getCell(j);
				cell.getContext().setOwner(owner);
				PWLayoutGridCell cellOut = (PWLayoutGridCell) cell.execute(helper);
				// A cell gets the width of its output column, or 0 when the model has fewer output
				// columns than the row has cells; its height is the row's.
				int width = j < out.getOutputColumns().size() ? out.getOutputColumn(j).getWidth() : 0;
				cellOut.setRectangle(new Rectangle(0, 0, width, row.getHeight()));
				outRow.addCell(cellOut);
			}
			out.outputRow(outRow);
			// The height sums all row heights with no page limit; for rows 20, 30 and 15 high, the
			// output is 65 high.
			height += row.getHeight();
		}
		out.setRectangle(new Rectangle(getRectangle().x, getRectangle().y, getRectangle().width, height));
		// The post script runs on the output copy, not on this widget.
		helper.runScript(out, IWidgetExecuteHelper.ScriptType_Post);
		helper.markOutputId(out);
		return out;
	}
}
