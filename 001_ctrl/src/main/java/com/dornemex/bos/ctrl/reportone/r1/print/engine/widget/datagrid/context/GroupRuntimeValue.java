/*
 * Keeps, for each group level, the group field and the value that field had on the last recorded
 * row. updateValue stores the current record's values. getLevelOfGroupEnd compares the next record
 * with them to find the lowest level whose group has ended. equals and hashCode depend only on the
 * stored values, and copy builds a separate duplicate.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.context;

import com.google.common.base.Objects;
import kd.bos.print.core.ctrl.common.variant.Variant;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

/** 表格节点运行时的值，主要包含分组字段、及其临时的值
 */
public class GroupRuntimeValue
{
	/** 分组字段 */
	private String[] _fields;
	/** 运行时的值 */
	private Variant[] _values;
	
	/**
	 * @param levels 分组级别的数量
	 */
	public GroupRuntimeValue(int levels)
	{
		_fields = new String[levels];
		_values = new Variant[levels];
	}
	
	/** 设置指定分组级别的分组字段 */
	public void setGroupField(int level,String field)
	{
		_fields[level] = field;
	}
	
	/**
	 * 清空所有分组值
	 */
	public void clearValues()
	{
		// Clears only the values and keeps the fields. On the next check, the first level with a
		// field whose new value is non-null then reports a group end.
		for ( int i = _values.length - 1 ; i >= 0 ; i-- )
		{
			_values[i] = null;
		}
	}
	
	/** 设置指定分组级别的当前值 */
	public void setGroupValue(int level,Variant value)
	{
		_values[level] = value;
	}
	
	/** 返回最大分组级别的数量 */
	public int getLevels()
	{
		return _values.length;
	}
	
	/** 返回指定分组级别的分组字段 */
	public String getGroupField(int level)
	{
		return _fields[level];
	}
	
	/** 返回指定分组级别的当前值 */
	public Variant getGroupValue(int level)
	{
		return _values[level];
	}
	
	/**
	 * Compares level count and values, not fields. Guava's Objects.equal counts two nulls as
	 * equal.
	 */
	public boolean equals(Object another)
	{
		if (another instanceof GroupRuntimeValue)
		{
			GroupRuntimeValue that = (GroupRuntimeValue)another;
			if (this.getLevels() == that.getLevels())
			{
				for (int i = this.getLevels() - 1; i >= 0; i--)
				{
					Variant v1 = this.getGroupValue(i);
					Variant v2 = that.getGroupValue(i);
					
					if (v1 == null && v2 != null)
						return false;
					
					if (!Objects.equal(v1, v2))
						return false;
				}
				
				return true;
			}
		}
		return false;
	}
	
	public int hashCode()
	{
		return Objects.hashCode((Object[]) _values);
	}
	
	/** 更新记录当前所有分组字段的值 */
	public void updateValue(IWidgetExecuteHelper helper,String ds)
	{
		// Levels without a field, such as level 0, keep their stored value.
		int c = this.getLevels();
		for (int i = 0; i < c; i++)
		{
			String gf = this.getGroupField(i);
			if (gf == null)
				continue;

			Variant newGfv = helper.getDataHelper().getFieldValue(ds, gf);
			this.setGroupValue(i, newGfv);
		}
	}
	
	/** 
	 * 判断分组是否结束，如果结束，则返回结束分组级别，否则返回-1
	 * @return -1=原行, 0,1,2,3,4=从小到大的分组级别,表示从小到大结束的分组
	 */
	public int getLevelOfGroupEnd(IWidgetExecuteHelper helper,String ds)
	{
		// Checks levels from 0 upward, so the lowest changed level wins. Example: fields [null,
		// dept, team], stored [-, A, X], and the next record has dept A, team Y. Level 0 is not at
		// EOF, level 1 matches and level 2 differs, so 2 is returned. Had dept changed, 1 would
		// return before team is read. At EOF, 0 returns at once.
		int c = this.getLevels();
		for (int i = 0; i < c; i++)
		{
			String gf = this.getGroupField(i);
			if (gf == null)
			{
				if (helper.getDataHelper().isEOF(ds))
					return 0;
				continue;
			}
			
			Variant newGfv = helper.getDataHelper().getFieldValue(ds, gf);
			Variant gfv = this.getGroupValue(i);
			
			if (gfv == null ){
				if(newGfv != null)
				    return i;
			}
			else{
				 if (!gfv.equals(newGfv))
				     return i;
			}
		}
		return -1;
	}

	public Object copy()
	{
		// Fields are shared as String references. Non-null values go through Variant's copy
		// constructor, and null values stay null.
		GroupRuntimeValue newObj = new GroupRuntimeValue(this.getLevels());
		int c = this.getLevels();
		for(int i = 0; i < c; i++)
		{
			newObj.setGroupField(i, this.getGroupField(i));
			if(this.getGroupValue(i) != null)
				newObj.setGroupValue(i, new Variant(this.getGroupValue(i)));
		}
		return newObj;
	}
	
}
