/*
 * Running accumulator for a single statistic cell. doStat takes one numeric value per row, always
 * raises the count and updates only the accumulator that the cell's stat type needs; getValue
 * turns that accumulator into the Field to print. reset empties everything, while restePageSet
 * zeroes just the page sum so that sums, counts, max and min carry over to the next page.
 */
package kd.bos.print.core.model.widget.runner.stat;

import java.math.BigDecimal;

import kd.bos.print.core.data.field.BigIntegerField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

public class StatValue {
	//统计个数
	private int count;
	//统计项
	private CellValueStat cellValue;
	//最小值
	private NumberField minVal;
	//最大值
	private NumberField maxVal;
	//总和
	private NumberField sumVal;
	//页面总和
	private NumberField pageSumVal;
	
	/**
	 * All accumulators start as null, so before any doStat getValue returns null for SUM,
	 * PAGE_SUM, MAX and MIN; GridStatSet replaces that null with NullField.
	 */
	public StatValue(CellValueStat cellValue) {
		this.cellValue = cellValue;
	}
	
	public int getCount() {
		return count;
	}

	//重置
	public void reset() {
		count = 0;
		minVal = null;
		maxVal = null;
		sumVal = null;
		pageSumVal = null;
	}
	
	public void restePageSet() {
		if (pageSumVal != null) {
			// The same object is zeroed rather than dropped, so the scale and format settings
			// copied in createInstance stay in place for the next page.
			pageSumVal.setZero();
		}
	}

	public NumberField getMinVal() {
		return minVal;
	}
	public NumberField getMaxVal() {
		return maxVal;
	}
	public NumberField getSumVal() {
		return sumVal;
	}

	public NumberField getPageSumVal() {
		return pageSumVal;
	}
	
	public CellValueStat getCellValue() {
		return cellValue;
	}

	//根据统计类型展示统计数据
	public Field getValue() {
		int statType = getCellValue().getStatType();
		if(statType == StatType.TYPE_SUM) {
			return getSumVal();
		} else if (statType == StatType.TYPE_PAGE_SUM) {
			return getPageSumVal();
		} else if(statType == StatType.TYPE_AVG) {
			if (getSumVal() == null || this.count == 0) {
				return NullField.get();
			}
			// The average is computed in double from the sum and the count; a sum of 10 over 4
			// values gives 2.5.
			double sumValue = getSumVal().getValue().doubleValue();
			double avg = sumValue / this.count;
			return new DecimalField(BigDecimal.valueOf(avg));
		} else if(statType == StatType.TYPE_COUNT) {
			return new IntegerField(count);
		} else if(statType == StatType.TYPE_MAX) {
			return getMaxVal();
		} else if(statType == StatType.TYPE_MIN) {
			return getMinVal();
		}
		return NullField.get();
	}
	
	public void doStat(NumberField field) {
		// Counted before the type check, so count tracks every numeric value fed in whatever the
		// type; AVG divides by it and COUNT prints it.
		count++;
		int statType = getCellValue().getStatType();
		if(statType== StatType.TYPE_SUM || statType == StatType.TYPE_AVG) {
			NumberField sumVal = getSumVal();
			if(sumVal == null) {
				// The first value creates an empty accumulator of a matching kind and is then
				// added to it like any other, so inputs 3 and 4 give a sum of 7.
				sumVal = createInstance(field);
			}
			sumVal.addNum(field.getValue());
			this.sumVal = sumVal;
		} else if (statType == StatType.TYPE_PAGE_SUM) {
			NumberField pageSumVal = getPageSumVal();
			if(pageSumVal == null) {
				pageSumVal = createInstance(field);
			}
			pageSumVal.addNum(field.getValue());
			this.pageSumVal = pageSumVal;
		} else if(statType == StatType.TYPE_MAX) {
			NumberField maxVal = getMaxVal();
			if(maxVal == null) {
				// The first value seeds the maximum and the comparison below then leaves it
				// unchanged; the stored maximum is the row's own field object.
				maxVal = field;
			}
			if(maxVal.compareTo(field) <0) {
				maxVal = field;
			}
			this.maxVal = maxVal;
		} else if(statType == StatType.TYPE_MIN) {
			NumberField minVal = getMinVal();
			if(minVal == null) {
				minVal = field;
			}
			if(minVal.compareTo(field) > 0) {
				minVal = field;
			}
			this.minVal = minVal;
		}
	}
	
	private NumberField createInstance(NumberField field) {
		//判断整型，原先的字段是否带小数点
		if (field instanceof IntegerField || field instanceof LongField) {
			BigIntegerField bigField = new BigIntegerField();
			bigField.setShowZero(field.isShowZero());
			return bigField;
		} else {
			DecimalField decimalField = new DecimalField();
			if (field instanceof DecimalField) {
				DecimalField oriField = (DecimalField) field;
				decimalField.setScale(oriField.getScale());
				decimalField.setPrecision(oriField.getPrecision());
				decimalField.setShowZero(oriField.isShowZero());
				decimalField.setCode(oriField.getCode());
				decimalField.setSymbol(oriField.getSymbol());
			}
			return decimalField;
		}
	}
}
