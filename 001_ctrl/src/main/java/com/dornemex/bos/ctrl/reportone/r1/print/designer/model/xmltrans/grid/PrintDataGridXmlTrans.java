/*
 * Converts a data-grid control into the print model's data grid in three passes over its children:
 * columns, then rows with their cells, then merged blocks. Every cell that is not a plain text
 * cell is bound to the grid's single data set.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.grid;

import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.AbstractR1PrintXmlTrans;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;

/**
 * Reads a data grid over a data set: its columns, then its title ("normal"), detail and
 * statistic ("stat") rows with their cells, then its merged blocks.
 */
public class PrintDataGridXmlTrans extends AbstractR1PrintXmlTrans {

	public PrintDataGridXmlTrans(IAnObjectFactory factory) {
		super(factory);
	}

	@Override
	protected boolean isMatch(BaseControl<?> control) {
		return control instanceof DataGrid;
	}

	@Override
	protected IReportObject fromXml(BaseControl<?> node) throws R1Exception {
		DataGrid design = (DataGrid) node;
		kd.bos.print.core.model.designer.grid.datagrid.DataGrid grid = new kd.bos.print.core.model.designer.grid.datagrid.DataGrid();
		loadObjectCommon(node, grid);
		grid.setDatasource(design.getDataSource());
		grid.setNormalRowEveryPage(design.isTitleRowEveryPage());
		// All columns are added in this first pass, before any row, whatever order the children
		// come in. Only a column's shared attributes and width are read.
		for (BaseControl<?> c : design.get()) {
			if (c instanceof LayoutColumn) {
				AbstractColumn column = grid.addColumn();
				loadElementCommon(c, column);
				column.setWidthLom(parseInt(c.getWidth().toString()));
			}
		}
		for (BaseControl<?> c : design.get()) {
			if (c instanceof LayoutRow) {
				LayoutRow designRow = (LayoutRow) c;
				String type = designRow.getRowType();
				// The row kind is matched ignoring case. "detail" gives 2, "stat" gives 6, and
				// anything else, null or "normal" included, gives 1.
				AbstractRow row = grid.addRow("detail".equalsIgnoreCase(type) ? 2 : "stat".equalsIgnoreCase(type) ? 6 : 1);
				loadElementCommon(c, row);
				row.setHeightLom(parseInt(c.getHeight().toString()));
				// Cells pair up by index and stop at the shorter side. With 5 design cells and a
				// row of 4 cells, the fifth design cell is dropped; with 3 design cells, the
				// fourth row cell keeps its defaults.
				for (int i = 0; i < designRow.get().size() && i < row.getCellCount(); i++) {
					loadCell((DataCell) designRow.get().get(i), (DataGridCell) row.getCell(i), design.getDataSource());
				}
			}
		}
		GridXmlTransUtil.MergeBlocksLoader.loadMergeBlock(design.getMergeBlocks(), grid);
		return grid;
	}

	private void loadCell(DataCell designCell, DataGridCell cell, String ds) {
		loadElementCommon(designCell, cell);
		String type = designCell.getCellType();
		// Unlike the row kind, the cell type is matched case-sensitively. A text cell binds its
		// locale text, or an empty string, and gets no data set.
		if ("text".equals(type)) {
			cell.setBindField(designCell.getBindText() == null ? "" : designCell.getBindText().getLocaleValue());
			return;
		}
		cell.setDatasource(ds);
		cell.setBindField(designCell.getBindField());
		if ("stat".equals(type)) {
			// A statistic cell with a blank statistic type gets "sum".
			cell.setStatType(StringUtils.isBlank(designCell.getStatType()) ? "sum" : designCell.getStatType());
		}
	}
}
