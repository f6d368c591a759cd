package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.stat;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.AbstractPWDataGridRow;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDataGrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

/**
 * The running statistics of a data grid: one value per statistic cell and group level, fed with
 * every row the grid puts out.
 */
public class StatSet {
	private final Map<CellValueStat, StatRuntimeValue[]> values = new LinkedHashMap<>();

	public StatSet(PWDataGrid grid, int levelCount) {
		int levels = Math.max(levelCount, 1);
		for (int i = 0; i < grid.getRowsCount(); i++) {
			AbstractPWDataGridRow row = grid.getRow(i);
			for (int j = 0; j < row.getCellCount(); j++) {
				PWDataGridCell cell = row.getCell(j);
				if (cell.getCellValue() instanceof CellValueStat && !values.containsKey(cell.getCellValue())) {
					CellValueStat stat = (CellValueStat) cell.getCellValue();
					StatRuntimeValue[] perLevel = new StatRuntimeValue[levels];
					for (int level = 0; level < levels; level++) {
						perLevel[level] = new StatRuntimeValue(level, stat);
					}
					values.put(stat, perLevel);
				}
			}
		}
	}

	/** Starts every statistic again, for a new print of the grid. */
	public void reset() {
		for (StatRuntimeValue[] perLevel : values.values()) {
			for (StatRuntimeValue v : perLevel) {
				v.clearValue(v.getLevel());
			}
		}
	}

	/** Adds the current row of the data source to every statistic. */
	public void stat(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException {
		for (StatRuntimeValue[] perLevel : values.values()) {
			for (StatRuntimeValue v : perLevel) {
				v.stat(helper, ds);
			}
		}
	}

	public Variant getValue(CellValueStat stat, int level) throws SyntaxErrorException {
		StatRuntimeValue[] perLevel = values.get(stat);
		if (perLevel == null) {
			return null;
		}
		return perLevel[Math.min(Math.max(level, 0), perLevel.length - 1)].getValue();
	}

	/** Clears the statistics of a level that has ended, and those of the levels below it. */
	public void clear(int level) {
		for (StatRuntimeValue[] perLevel : values.values()) {
			for (StatRuntimeValue v : perLevel) {
				if (v.getLevel() >= level) {
					v.clearValue(level);
				}
			}
		}
	}

	public List<StatRuntimeValue> getValues(int level) {
		List<StatRuntimeValue> list = new ArrayList<>();
		for (StatRuntimeValue[] perLevel : values.values()) {
			if (level < perLevel.length) {
				list.add(perLevel[level]);
			}
		}
		return list;
	}
}
