/*
 * Collects the statistic cells of a print data grid and accumulates their values over the rows of
 * a data visitor. The constructor scans every cell of every row once and keeps one StatValue per
 * distinct field and statistic-type pair. The doStats calls then feed each row's numeric field
 * values into every StatValue, and getStatValue reads the finished value for one key. clearStat
 * and clearPageStat reset the accumulators between whole runs or between pages.
 */
package kd.bos.print.core.model.widget.runner.stat;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

/**
 * @Description 计算表格统计值
 */
public class GridStatSet {
	//在表格中的所有统计值
	private Map<String,StatValue> statMap = new HashMap<>(16);
	private boolean isFinish;
	
	public GridStatSet(PWDataGrid grid) {
		initStats(grid);
	}
	
	public boolean hasStatField() {
		return statMap.size() > 0;
	}

    //获取表格简单格式的统计值
    public Field getStatValue(String fieldKey) {
    	// The key must already be in statMap, built as field + "_" + stat type in initStats; for
    	// an unknown key statValue is null and the next call throws a NullPointerException.
    	StatValue statValue = statMap.get(fieldKey);
    	Field value = statValue.getValue();
    	if(value == null) {
    		value = NullField.get();
    	}
    	//查看统计数值是否存在小数，有的话根据位数截取
    	if (value instanceof DecimalField) {
    		DecimalField valueDecimal = (DecimalField) value;
    		//设置小数点后的位数
    		BigDecimal valueBD = valueDecimal.getValue();
    		// Rounds half up to the field's own scale, so 2.345 with scale 2 becomes 2.35;
    		// setValue writes the result back into the same object, which for sums is the
    		// accumulator held by the StatValue itself.
    		valueBD = valueBD.setScale(valueDecimal.getScale(), BigDecimal.ROUND_HALF_UP);
			valueDecimal.setValue(valueBD);
    		return valueDecimal;
    	}
    	return value;
    }
    
    public void clearStat() {
    	for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
    		StatValue statValue = entry.getValue();
    		// Full reset: counts and all accumulators go back to empty, so the next doStats starts
    		// from nothing.
    		statValue.reset();
		}
    }
    
    public void clearPageStat() {
    	for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
    		StatValue statValue = entry.getValue();
    		// Only page sums are zeroed; sums, counts, max and min keep growing across pages.
    		statValue.restePageSet();
		}
    }

	/**
	 * Walks the whole iterator, reading every statistic's field from each row before next()
	 * advances; values that are not NumberField, null included, are skipped and do not raise the
	 * count used by COUNT and AVG.
	 */
	public void doStats(R1PDataVisitor dataVisitor) {
		//统计数据
		R1PDataVisitor.Iterator iterator = dataVisitor.iterator();
		while(iterator.hasNext()) {
			for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
	    		StatValue statValue = entry.getValue();
	    		String field = statValue.getCellValue().getField();
	    		//获取拖动到表格的字段
	    		Field fieldValue = iterator.getField(field);
	    		//记录统计值
	    		if((fieldValue instanceof NumberField)) {
	    			statValue.doStat((NumberField) fieldValue);
	    		}
	    	}
			iterator.next();
		}
		isFinish = !iterator.hasNext();
	}

	//统计当前行数据，doStat方法只计算了Number的继承子类字段
	public void doStats(R1PDataVisitor.Iterator iterator) {
		// Handles only the iterator's current row and never advances it, so the caller drives the
		// iteration.
		for (Map.Entry<String, StatValue> entry : statMap.entrySet()) {
    		StatValue statValue = entry.getValue();
    		String field = statValue.getCellValue().getField();
    		Field fieldValue = iterator.getField(field);
    		if((fieldValue instanceof NumberField)) {
    			statValue.doStat((NumberField) fieldValue);
    		}
    	}
		isFinish = !iterator.hasNext();
	}
	
	//创建表格统计
	private void initStats(PWDataGrid grid){
		int rc = grid.getRowsCount();
		for (int i = 0; i < rc; i++) {
			AbstractPWDataGridRow row = grid.getRow(i);
			int cc = row.getCellCount();
			for (int j = 0; j < cc; j++) {
				PWDataGridCell cell = row.getCell(j);
				//筛选类型为统计值的cell。读取
				if (cell.getCellValue() != null && cell.getCellValue().getCellType() == ACellValue.STAT) {
					//统计相关值
					CellValueStat cellValue = (CellValueStat) cell.getCellValue();
					// A field "amount" with type 1 gives the key "amount_1"; a second cell with
					// the same field and type reuses the first StatValue, so its values are not
					// counted twice.
					String key = cellValue.getField()+"_"+cellValue.getStatType();
					if (!statMap.containsKey(key)) {
						StatValue statValue = new StatValue(cellValue);
						statMap.put(key, statValue);
					}
				}
			}
		}
	}
}
