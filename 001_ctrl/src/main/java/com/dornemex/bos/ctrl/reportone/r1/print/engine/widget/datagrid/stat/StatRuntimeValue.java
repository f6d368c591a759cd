/*
 * Accumulates one summary setting of a data grid at one grouping level. stat is called once per
 * data row to feed the field value into a sum, average, count, maximum or minimum, and getValue
 * turns the running state into the result Variant. The CellValueStat flags pick the mode and are
 * checked in the fixed order 16, 32, 256, 64, 128, so only the first matching flag is used.
 * clearValue resets the running state between groups, but the second sum survives clears for other
 * levels and confirmReturnValue can copy it back. A decimal scale learned in stat is applied when
 * results are read.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.stat;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.common.variant.VariantExt;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;

/**
 * 数据网格汇总值的结构单元
 * 每一个结构单元表明一个参与汇总计算的汇总配置及其汇总结果
 *
 */
public class StatRuntimeValue {
	private int _level;
	private CellValueStat _designInfo;
	private int _count;
	private Variant _value; // 汇总目前得到的结果
	/**
	 * Second running sum, fed in sum mode alongside _value but reset by clearValue only for this
	 * object's own level; confirmReturnValue copies it into _value.
	 */
	private Variant _value2;
	private String displayValue;

	public StatRuntimeValue(int level, CellValueStat designInfo) {
		_level = level;
		_designInfo = designInfo;

		clearValue(level);
	}

	public int getLevel() {
		return _level;
	}

	public CellValueStat getDesignInfo() {
		return _designInfo;
	}

	/**
	 * Always drops the count and the current value, but keeps _value2 unless level matches this
	 * object's level, so clearing another level does not lose it. The constructor calls this with
	 * its own level, so every field starts empty.
	 */
	public void clearValue(int level) {
		// 如果被清的值是属于当前Level的，要进行清0操作
		if (level == _level) {
			_value2 = null;
		}
		_count = 0;
		_value = null;
	}

	/**
	 * Equality and hash use only level and design info, not the accumulated values, so an instance
	 * stays equal and hash-stable while it accumulates.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StatRuntimeValue))
			return false;

		StatRuntimeValue another = (StatRuntimeValue) obj;

		return _level == another.getLevel() && _designInfo.equals(another.getDesignInfo());
	}

	@Override
	public int hashCode() {
		int result = 7;

		result = 21 * result + _level;
		result = 21 * result + _designInfo.hashCode();

		return result;
	}

	/**
	 * Decimal places of the stat field, taken from its DecimalProp during stat; -1 means no
	 * decimal field was seen, and results are then left unrounded.
	 */
	private int scale = -1;

	/**
	 * 汇总累加，参与汇总的都是基本数据类型
	 * 
	 * @param helper
	 * @param ds
	 *            数据源
	 * @throws SyntaxErrorException
	 */
	public void stat(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException {
		Variant value = null;
		boolean isNullValue = true;
		// 256：计数，无需取字段值
		if (!getDesignInfo().isContain(256)) {
			value = helper.getDataHelper().getFieldValue(ds, getDesignInfo().getStatField());
			if (StringUtils.isNotBlank(getDesignInfo().getStatField())) {
				Object fieldType = helper.getDataHelper().getFieldType(ds, getDesignInfo().getStatField());
				if (fieldType instanceof DecimalProp) {
					DecimalProp decimalProp = (DecimalProp) fieldType;
					this.scale = decimalProp.getScale();

					// 格式化前求和时，优先使用原始值字段
					if (!getDesignInfo().isSumAfterFormat() && getDesignInfo().isContain(16)) {
						// For a sum taken before formatting, a companion field named statField
						// plus "_ori_" is read instead, when the datasource knows it and its value
						// is non-blank; for example, field amount reads amount_ori_.
						String oriKey = getDesignInfo().getStatField() + "_ori_";
						if (helper.getDataHelper().getFieldType(ds, oriKey) != null) {
							Variant oriValue = helper.getDataHelper().getFieldValue(ds, oriKey);
							if (oriValue != null && !oriValue.isNull() && StringUtils.isNotBlank(oriValue.getValue())) {
								value = oriValue;
							}
						}
					}
				}
			}

			isNullValue = value.isNull() || value.getValue() == null;
			// A value that must not be printed stops accumulation for this row. The first such
			// display text is kept, and getValue later returns it in place of any result.
			if (value instanceof VariantExt) {
				VariantExt variantExt = (VariantExt) value;
				if (!variantExt.isCanPrint()) {
					if (displayValue == null) {
						displayValue = variantExt.getDisplayValue();
					}

					return;
				}
			}
		}

		if (getDesignInfo().isContain(16)) {
			if (!isNullValue) {
				getSum().add(value); // 求和累加
				getSum2().add(value);
			}
		} else if (getDesignInfo().isContain(32)) {
			if (!isNullValue)
				getSum().add(value); // 求平均之和时做累加
			// The count grows for null rows too, so nulls widen the divisor of the average: values
			// 4, null, 8 give sum 12, count 3 and average 4.
			_count++;
		} else if (getDesignInfo().isContain(256)) {
			_count++;
		} else if (getDesignInfo().isContain(64)) {
			// For flag 64 the extremum starts at -Double.MAX_VALUE, so the first non-null value
			// replaces it and each later larger value does too; flag 128 mirrors this starting
			// from Double.MAX_VALUE.
			if ((!isNullValue) && getExtremum().lessThan(value)) {
				_value = value;
			}
		} else if (getDesignInfo().isContain(128)) {
			if ((!isNullValue) && getExtremum().greaterThan(value)) {
				_value = value;
			}
		}
	}

	public Variant getValue() throws SyntaxErrorException {
		// Once a non-printable display text has been captured it takes priority over every mode
		// and is returned as a new Variant.
		if(StringUtils.isNotBlank(displayValue)) {
			Variant variant = new Variant();
			variant.setObject(displayValue, 11);
			return variant;
		}

		// 对于字段名（及字段名（未格式化）)为空的情况，则不需要汇总
		if (StringUtils.isBlank(getDesignInfo().getStatField())) {
			return null;
		}

		if (getDesignInfo().isContain(16)) {
			// 求和累加
			Variant variant = getSum();
			if (variant.getType() == BigDecimal.class) {
				BigDecimal bigDecimal = (BigDecimal) variant.getValue();
				// Rounds half up to the field's scale; with scale 2, a sum of 10.455 becomes
				// 10.46.
				if (scale != -1) {
					BigDecimal decimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
					variant.setBigDecimal(decimal);
				}
			}
			return variant;
		}
		if (getDesignInfo().isContain(32))
			return getAvg();

		if (getDesignInfo().isContain(256))
			return new Variant(getCount());

		if (getDesignInfo().isContain(64))
			return getMax();

		if (getDesignInfo().isContain(128))
			return getMin();

		return null;
	}

	private Variant getAvg() throws SyntaxErrorException {

		// When no rows were counted, 0 is returned instead of dividing by zero.
		if (getCount() == 0)
			return new Variant(0);

		// 求平均
		Variant v1 = new Variant(getSum());
		Variant v2 = new Variant(getCount());

		Variant variant = v1.divide(v2);
		if (variant.getType() == BigDecimal.class) {
			BigDecimal bigDecimal = (BigDecimal) variant.getValue();
			if (scale != -1) {
				BigDecimal decimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
				variant.setBigDecimal(decimal);
			}
		}

		return variant;
	}

	int getCount() {
		return _count;
	}

	private Variant getSum() {

		if (_value == null)
			_value = new Variant(0);
		return _value;
	}
	
	public Variant getSum2() {
		if (_value2 == null) {
			_value2 = new Variant(0);
		}

		return _value2;
	}

	private Variant getMax() {
		// If the starting sentinel is still held, no non-null value arrived, so null is returned
		// instead of the sentinel.
		if (getExtremum().equals(new Variant(-Double.MAX_VALUE)))
			return null;
		return getExtremum();
	}

	private Variant getMin() {
		if (getExtremum().equals(new Variant(Double.MAX_VALUE)))
			return null;
		return getExtremum();
	}

	private Variant getExtremum() {
		if (_value == null)
			if (getDesignInfo().isContain(64))
				_value = new Variant(-Double.MAX_VALUE);
			else
				_value = new Variant(Double.MAX_VALUE);
		return _value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(getLevel());
		sb.append("|");
		sb.append(getDesignInfo().getStatField());
		sb.append("|");
		sb.append(getDesignInfo().getStatType());
		sb.append(")=(");
		sb.append(getCount());
		sb.append("|");
		sb.append(_value == null ? "null" : _value.getValue());
		sb.append(")");
		return sb.toString();
	}

	public void confirmReturnValue() {
		if (_value2 != null) {
			this._value = _value2;
		}
	}
}
