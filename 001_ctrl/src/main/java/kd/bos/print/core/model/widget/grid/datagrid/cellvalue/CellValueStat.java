/*
 * Statistic over a field, typed STAT. Its statType packs one statistic kind and range flags into a
 * single int that isContain tests bit by bit.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

import kd.bos.print.core.ctrl.common.util.StringUtil;

/** 单元格统计取值类
 *
 */
public class CellValueStat extends CellValueField
{
	/** 统计类型：合计 */
	public static final int TYPE_SUM = 0x10;
	/** 统计类型：平均 */
	public static final int TYPE_AVG = 0x20;
	/** 统计类型：最大 */
	public static final int TYPE_MAX = 0x40;
	/** 统计类型：最小 */
	public static final int TYPE_MIN = 0x80;
	/** 统计类型：计数 */
	public static final int TYPE_COUNT = 0x0100;
	
	/** 统计范围：组	 */
	public static final int RANGE_GROUP = 1;
	/** 统计范围：区域	 */
	public static final int RANGE_AREA = 1 << 1;
	/** 统计范围：连续单元格	 */
	public static final int RANGE_ADD = 1 << 2;
	/** 统计范围：组结束	 */
	public static final int RANGE_AREA_GROUP = 1 << 3;

	/**
	 * Range flags use bits 1 to 8 and types start at 0x10, so the two can be OR-ed together. The
	 * default is a group sum, 0x11.
	 */
	private int _statType = TYPE_SUM | RANGE_GROUP;

	private boolean sumAfterFormat;

	public boolean isSumAfterFormat() {
		return sumAfterFormat;
	}

	public void setSumAfterFormat(boolean sumAfterFormat)
	{
		this.sumAfterFormat = sumAfterFormat;
	}
	
	/** 单元格统计取值类 */
	public CellValueStat()
	{
		super();
		// A statistic reads its field as a field cell does, under its own type code.
		_type = STAT;
	}
	
	/**
	 *	 单元格统计取值类
	 * @param statField 统计字段
	 */
	public CellValueStat(String statField)
	{
		this();
		
		setField(statField);
	}
	
	/** 设置统计类型 */
	public void setStatType(int statType)
	{
		_statType = statType;
	}
	
	/** 返回统计类型 */
	public int getStatType()
	{
		return _statType;
	}
	
	/** 返回是否包含指定的统计类型、或范围 */
	public boolean isContain(int cont)
	{
		// True only when every bit of cont is set. Example: statType TYPE_AVG | RANGE_AREA = 0x22
		// gives true for 0x20 and 0x02, but false for RANGE_GROUP 0x01.
		return (getStatType() & cont) == cont;
	}
	
	/** 设置统计字段 */
	public void setStatField(String field)
	{
		setField(field);
	}
	
	/** 返回统计字段	 */
	public String getStatField()
	{
		return getField();
	}
	
	/**
	 * Only statType and field count; sumAfterFormat is ignored here and in hashCode.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof CellValueStat)
		{
			CellValueStat another = (CellValueStat)obj;
			return getStatType() == another.getStatType()
			 	&& StringUtil.equals(getStatField(), another.getStatField());
		}
		return false;
	}
	
	public int hashCode()
	{
		// Example: the default 0x11 (17) with no field gives 21 * 7 + 17 = 164.
		int result = 7;
		result = 21 * result +getStatType();
		if(getStatField() != null)
			result = 21 * result + getStatField().hashCode();
		return result;
	}
}
