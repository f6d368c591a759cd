/*
 * Runs one data-grid widget of the print model for one page and returns a copy of that model
 * holding the rows put out there. Head rows go out first, then the detail row once per data-source
 * row while the page has room, then the tail rows. The GridExecuteContext carries progress and
 * running statistics between calls, so a later call to execute resumes where the last one stopped,
 * and isOutputEnd reports when the tail rows are out.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.context.GridExecuteContext;

import java.awt.Rectangle;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPaginationSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

/**
 * The old engine's data grid. It runs the grid of the print model: the rows before the detail
 * row once (or on every page), the detail row once per row of its data source while the page has
 * room, then the rows after it with their statistics. When the page is full it stops and goes on
 * on the next page; its output is a grid of the print model holding the rows put out.
 */
public class PWDataGrid extends AbstractPrintWidget implements IPaginationSupport, IDatasourceSupport {
	private kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid model;
	private boolean subGrid;
	private String mainDs;

	public PWDataGrid() {
		this(new kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid());
	}

	public PWDataGrid(kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid model) {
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

	public kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid getModel() {
		return model;
	}

	public int getRowsCount() {
		return model.getRowsCount();
	}

	public AbstractPWDataGridRow getRow(int index) {
		return model.getRow(index);
	}

	@Override
	public String getDatasource() {
		return model.getDatasource();
	}

	@Override
	public void setDatasource(String source) {
		model.setDatasource(source);
	}

	public boolean isSubGrid() {
		return subGrid;
	}

	public void setSubGrid(boolean subGrid) {
		this.subGrid = subGrid;
	}

	@Override
	public void setMainDs(String mainDs) {
		this.mainDs = mainDs;
	}

	@Override
	public GridExecuteContext getContext() {
		// Any context of another type is replaced by a new GridExecuteContext, so the casts below
		// always hold.
		if (!(_executeContext instanceof GridExecuteContext)) {
			_executeContext = new GridExecuteContext(this);
		}
		return (GridExecuteContext) _executeContext;
	}

	@Override
	public boolean isOutputEnd() {
		return getContext().isOutputEnd();
	}

	@Override
	public IPrintWidget copy() {
		PWDataGrid grid = (PWDataGrid) super.copy();
		// The copy shares the same model object, so template rows and their output-once flags are
		// shared too.
		grid.model = model;
		grid.subGrid = subGrid;
		return grid;
	}

	@Override
	public IPrintWidget execute(IWidgetExecuteHelper helper) throws R1PrintException {
		helper.runScript(this, IWidgetExecuteHelper.ScriptType_Pre);
		GridExecuteContext ctx = getContext();
		String ds = getDatasource();
		PWPage owner = ctx.getOwner();
		int pageIndex = owner == null ? 0 : owner.getPageIndex();
		kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid out =
				(kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid) model.copy();
		out.setId(getId());
		out.setPageIndex(pageIndex);
		// A dead grid returns an empty, zero-height copy and skips the post script and output-id
		// marking.
		if (ctx.isDead()) {
			out.setRectangle(new Rectangle(getRectangle().x, getRectangle().y, getRectangle().width, 0));
			return out;
		}

		int detail = -1;
		// Finds the first PWDetailRow; the loop condition stops as soon as detail turns
		// non-negative, so later detail rows are ignored.
		for (int i = 0; i < getRowsCount() && detail < 0; i++) {
			detail = getRow(i) instanceof PWDetailRow ? i : -1;
		}
		int available = ctx.getMaxHeightToAdjust() - getRectangle().y;
		int used = 0;
		// started is read before ctx.christmas() is called below. When it is false every head row
		// is put out; otherwise only rows marked for every page go out, or all of them when title
		// rows repeat on every page.
		boolean started = ctx.isChristmas();
		int heads = detail < 0 ? getRowsCount() : detail;
		for (int i = 0; i < heads; i++) {
			kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow row = model.getRow(i);
			if (!started || row.isDisplayEveryPage() || model.isTitleRowEveryPage()) {
				used += outputRow(helper, out, row, ds, pageIndex);
				row.setOutputOnce(true);
			}
		}
		ctx.christmas();
		// The context flag set on an earlier page, once the data ran out, skips straight to the
		// tail rows.
		boolean detailDone = detail < 0 || ctx.isNotEnoughOutputTailGroupRow();
		if (!detailDone) {
			kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow detailRow = model.getRow(detail);
			// On the first pass over the main data source, the row it already points at is put out
			// before any next(), so that row is not skipped.
			boolean onCurrentRow = !started && ds != null && ds.equals(mainDs);
			int rowsOnPage = 0;
			while (onCurrentRow || helper.getDataHelper().hasNext(ds)) {
				// At least one detail row goes out per page, even if it overflows. Example: with
				// available 100, used 30 and a detail height of 20, rows go out at 30, 50 and 70;
				// at 90 the check 110 > 100 stops the loop.
				if (rowsOnPage > 0 && used + detailRow.getHeight() > available) {
					break;
				}
				if (!onCurrentRow) {
					helper.getDataHelper().next(ds);
				}
				onCurrentRow = false;
				// Statistics take in each row before it is drawn, so the totals in a tail row
				// include every detail row.
				stat(helper, ds);
				used += outputRow(helper, out, detailRow, ds, pageIndex);
				rowsOnPage++;
			}
			detailDone = !helper.getDataHelper().hasNext(ds);
			ctx.setNotEnoughOutputTailGroupRow(detailDone);
		}
		if (detailDone) {
			int tail = 0;
			for (int i = heads + 1; i < getRowsCount(); i++) {
				tail += model.getRow(i).getHeight();
			}
			// Tail rows go out only all together: when the grid has no detail row, when they fit,
			// or when nothing is on this page yet. Otherwise outputEnd stays false and the next
			// page, with the detail loop skipped, tries again.
			if (detail < 0 || used + tail <= available || out.getOutputRows().isEmpty()) {
				for (int i = heads + 1; i < getRowsCount(); i++) {
					used += outputRow(helper, out, model.getRow(i), ds, pageIndex);
				}
				ctx.setOutputEnd(true);
			}
		}
		out.setRectangle(new Rectangle(getRectangle().x, getRectangle().y, getRectangle().width, used));
		helper.runScript(out, IWidgetExecuteHelper.ScriptType_Post);
		helper.markOutputId(out);
		return out;
	}

	private void stat(IWidgetExecuteHelper helper, String ds) throws R1PrintException {
		try {
			getContext().getStatSet().stat(helper, ds);
		} catch (SyntaxErrorException e) {
			throw new R1PrintException(e);
		}
	}

	/**
	 * Puts out one row: every cell run against the current data row, a statistic cell given its
	 * running value. Returns the row's height.
	 */
	private int outputRow(IWidgetExecuteHelper helper, kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid out,
			kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow row, String ds, int pageIndex)
			throws R1PrintException {
		kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow outRow =
				(kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow) row.copy();
		for (int j = 0; j < row.getCellCount(); j++) {
			PWDataGridCell cell = row.getCell(j);
			// Each cell runs with the grid's page as owner; a statistic cell then has its output
			// replaced by the level-0 running value and is reformatted.
			cell.getContext().setOwner(getContext().getOwner());
			PWDataGridCell cellOut = (PWDataGridCell) cell.execute(helper);
			cellOut.setCellValue(cell.getCellValue());
			cellOut.setPageIndex(pageIndex);
			if (cell.getCellValue() instanceof CellValueStat) {
				Variant value;
				try {
					value = getContext().getStatSet().getValue((CellValueStat) cell.getCellValue(), 0);
				} catch (SyntaxErrorException e) {
					throw new R1PrintException(e);
				}
				cellOut.setOutputValue(ObjectField.of(value == null ? null : value.getValue()));
				cellOut.formatOutput();
			}
			int width = j < out.getOutputColumns().size() ? out.getOutputColumn(j).getWidth() : 0;
			cellOut.setRectangle(new Rectangle(0, 0, width, row.getHeight()));
			outRow.addCell(cellOut);
		}
		out.outputRow(outRow);
		return row.getHeight();
	}
}
