/*
 * A grid cell value that pairs a data field with an aggregate kind (sum, average, maximum, minimum
 * or count) and a range code, and defaults to a sum over the group range. The cell draws as the
 * field's own draw string when the field is set and has a non-empty name. Otherwise it falls back
 * to the braced description that toString builds. Equality and hashing use the type, the range and
 * the field but not the show-group-last flag, so two cells that differ only in that flag compare
 * equal.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.cellvalue;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.Field;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;

public class StatField implements ICellValue {

	/////////////// 常量
	public static final int TYPE_SUM = 1;
	public static final int TYPE_AVG = 2;	//平均值
	public static final int TYPE_MAX = 3;	//最大值
	public static final int TYPE_MIN = 4;	//最小值
	public static final int TYPE_COUNT = 5;	//计数

	//范围
	public static final int RANGE_CUMULATION = 16; //累计（包括计算字段累计）
	public static final int RANGE_AREA = 17; 
	public static final int RANGE_GROUP = 18; 
	public static final int RANGE_AREA_GROUP= 19; 
	/////////////// 变量
	private Field _field;
	private int _type = TYPE_SUM;
	private int _range = RANGE_GROUP;
	private boolean _showGroupStatLast = false;
	
	public int getRange() {
		return _range;
	}
	public void setRange(int range) {
		_range = range;
	}
	
	public boolean isShowGroupStatLast() {
		return _showGroupStatLast;
	}
	public void setShowGroupStatLast(boolean showGroupStatLast) {
		this._showGroupStatLast = showGroupStatLast;
	}
	public void setField(Field mf) {
		_field = mf;
	}
	public Field getField() {
		return _field;
	}
	public void setType(int type) {
		_type = type;
	}
	public int getType() {
		return _type;
	}
	
	public String toString() {
		// For a null field and TYPE_AVG the result is "{Null}的平均值"; a type outside 1 to 5 leaves
		// only the braced part with no suffix.
		StringBuilder sb = new StringBuilder("{");
		if (_field == null) {
			sb.append("Null");
		} else {
			sb.append(_field.toString());
		}
		sb.append("}");
		switch (_type) {
		case TYPE_SUM:
			sb.append("的和");
			break;
		case TYPE_AVG:
			sb.append("的平均值");
			break;
		case TYPE_MAX:
			sb.append("的最大值");
			break;
		case TYPE_MIN:
			sb.append("的最小值");
			break;
		case TYPE_COUNT:
			sb.append("的计数");
			break;
		}
		return sb.toString();
	}
	
	public String getDrawString() {
		return !isInvalid() ? _field.toDrawString() : toString();
	}

	public int getCellType() {
		return 3;
	}
	
	public boolean isInvalid() {
		return _field == null || StringUtil.isEmptyString(_field.getName());
	}

	public boolean equals(Object obj) {
		if (obj instanceof StatField) {
			StatField another = (StatField) obj;
			return getType() == another.getType() &&
				getRange() == another.getRange() &&
				Field.equals(this.getField(), another.getField());
		}
		return false;
	}
	
	public int hashCode() {
		int result = getType();
		// Multiplying by 27 before each addition mixes the parts. For example, type 1 with range
		// 18 gives 1*27+18 = 45 before the field hash is folded in, and a null field adds 0.
		result = result * 27 + getRange();
		result = result * 27 + (getField() == null ? 0 : getField().hashCode());
		return result;
	}
}
