/*
 * Base runner for data grids: execute binds the helper and starts a fresh statistics set for the
 * grid. Detail rows read grid-datasource fields from the row iterator and other datasources
 * through the data helper, and feed each record into the statistics. Stat rows later read the
 * accumulated totals by field and stat type. A row that still has content left is executed again
 * until it is done.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;

public class AbstractDataGridRunner extends AbstractGridRunner<PWDataGrid> {
	protected GridStatSet statSet;

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		this.helper = helper;
		// A new set per execute keeps totals from carrying over between grids, since RunnerFactory
		// shares one runner per widget class on a thread.
		statSet = new GridStatSet(getOutputWidget());
	}

	// 执行明细行
	protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, R1PDataVisitor.Iterator iterator) {
		beforeExecuteRow(outputGrid);

		// Continuation passes of an overflowing row skip statistics, so a record is counted only
		// once.
		if (!row.isRemainContent()) {
			doStat(iterator);
		}

		String gridDatasource = outputGrid.getDatasource();

		// Fields of the grid's own datasource come from the current record; any other datasource
		// is looked up independently of the row.
		executeRow(outputGrid, row, (datasource, field) -> {
			if (StringUtils.equals(gridDatasource, datasource)) {
				return iterator.getField(field.getField());
			}
			return helper.getDataHelper().getFieldValue(datasource, field.getField());
		});

		if (row.isRemainContent()) {
			executeDetailRow(outputGrid, row, iterator);
		}
	}

	// 执行统计行
	protected void executeStatRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
		beforeExecuteRow(outputGrid);
		executeRow(outputGrid, row, (datasource, field) -> getStatVal(datasource, (CellValueStat) field));

		if (row.isRemainContent()) {
			executeStatRow(outputGrid, row);
		}
	}

	protected void doStat(R1PDataVisitor.Iterator iterator) {
		if (statSet.hasStatField()) {
			statSet.doStats(iterator);
		}
	}

	protected Field getStatVal(String datasource, CellValueStat cellField) {
		String gridDatasource = getOutputWidget().getDatasource();

		// The key joins field and stat type, so field "amount" with type 1 reads "amount_1"; type
		// 0 or another datasource falls back to a plain field lookup.
		if (StringUtils.equals(gridDatasource, datasource) && cellField.getStatType() != 0) {
			return statSet.getStatValue(cellField.getField() + "_" + cellField.getStatType());
		}

		return helper.getDataHelper().getFieldValue(datasource, cellField.getField());
	}

	protected R1PDataVisitor getDataVisitor() {
		PWDataGrid outputGrid = getOutputWidget();

		String datasource = outputGrid.getDatasource();
		// A blank datasource yields a null visitor, so callers must handle a grid without data.
		if (StringUtils.isBlank(datasource)) {
			return null;
		}

		IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
		return dataHelper.getDataVisitor(datasource);
	}

}
