package com.dornemex.bos.ctrl.reportone.r1.print.engine.importer;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDataGrid;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.PWLayoutGrid;

import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

/**
 * Turns a designed page into the old engine's widgets: the print model's widgets, with the data
 * grids and layout grids held by the old engine's grids, which run themselves page by page.
 */
public class R1PrintD2WImporter {
	private final Importer importer;
	private final PrintServicePluginProxy pluginProxy;
	private final String pageId;

	public R1PrintD2WImporter(PrintServicePluginProxy pluginProxy, String pageId, Object pkId) {
		this.importer = new Importer(pkId);
		this.pluginProxy = pluginProxy;
		this.pageId = pageId;
	}

	public PrintServicePluginProxy getPluginProxy() {
		return pluginProxy;
	}

	public String getPageId() {
		return pageId;
	}

	public IPrintWidget translate(IReportObject designObject) {
		return importer.translate(designObject);
	}

	/**
	 * The print model's importer, with the grids taken over.
	 */
	private static class Importer extends kd.bos.print.core.execute.importer.R1PrintD2WImporter {
		Importer(Object pkId) {
			super(null, pkId);
		}

		@Override
		public IPrintWidget translate(IReportObject designObject) {
			IPrintWidget widget = super.translate(designObject);
			if (widget instanceof kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid) {
				kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid grid =
						(kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid) widget;
				toStatFlags(grid);
				return new PWDataGrid(grid);
			}
			if (widget instanceof kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid) {
				return new PWLayoutGrid((kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid) widget);
			}
			return widget;
		}

		/**
		 * The designer numbers statistics 1 (sum) to 6 (page sum); the old engine's statistics
		 * test them as flags.
		 */
		private static void toStatFlags(kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid grid) {
			int[] flags = {0, CellValueStat.TYPE_SUM, CellValueStat.TYPE_AVG, CellValueStat.TYPE_MAX,
					CellValueStat.TYPE_MIN, CellValueStat.TYPE_COUNT, CellValueStat.TYPE_SUM};
			for (int i = 0; i < grid.getRowsCount(); i++) {
				AbstractPWDataGridRow row = grid.getRow(i);
				for (int j = 0; j < row.getCellCount(); j++) {
					PWDataGridCell cell = row.getCell(j);
					if (cell.getCellValue() instanceof CellValueStat) {
						CellValueStat stat = (CellValueStat) cell.getCellValue();
						if (stat.getStatType() > 0 && stat.getStatType() < flags.length) {
							stat.setStatType(flags[stat.getStatType()]);
						}
					}
				}
			}
		}
	}
}
