/*
 * Carries what a data-grid cell needs while it executes: the statistic and expression sets, the
 * backward/forward statistics cache, the group page-number manager, the current group level, the
 * row type and several flags. It holds no logic of its own. Each value is stored by a setter and
 * read back unchanged, and isBlankRow also answers for IBlankRowContext.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.context;

import kd.bos.print.core.model.widget.grid.datagrid.context.IBlankRowContext;
import kd.bos.print.core.execute.ExecuteContext;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.compute.ComputedSet;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.stat.StatSet;

import java.util.HashMap;

/** 表格单元格执行包含的上下文数据类
 *
 */
public class CellExecuteContext extends ExecuteContext implements
		IBlankRowContext {

	/**
	 * Row-type codes for setRowType; a new context starts at ROW_NORMAL.
	 */
	public static final int ROW_NORMAL = 0;
	public static final int ROW_BACKWARD = -1;// 向前扩展
	public static final int ROW_FORWARD = 1;//向后扩展
	
	private int _rowType = ROW_NORMAL;//当前行
	
	private StatSet _stats;
	private ComputedSet _computeds;
	private HashMap _backwardForwardStats;
	/**
	 * Stays 0 until setLevel is called.
	 */
	private int _level;
	private boolean _isBlankRow;//是否为续打中的数据真空行
	private GroupPageNumberManager _groupPageNumberManager; 
	/**
	 * Starts false until setOutputedWhenAdjustHeight sets it.
	 */
	private boolean _isOutputedWhenAdjustHeight = false;//调整高度时是否已经预输出
	/**
	 * Starts at 0 here, while GridExecuteContext starts its own value at Integer.MIN_VALUE.
	 */
	private int _levelOfGroupEnd;	//分组结束所在组
	
	/**
	 * 设置表格统计集合
	 * @param statSet 表格统计集合
	 */
	public void setStatSet(StatSet statSet) {
		// Kept by reference, not copied, so this cell reads and updates the same set as the object
		// that passed it in.
		_stats = statSet;
	}

	/** 返回表格统计集合 */
	public StatSet getStatSet() {
		return _stats;
	}

	/**
	 * 设置表格内所有表达式的集合
	 * @param computeds 表格内所有表达式的集合
	 */
	public void setComputedSet(ComputedSet computeds) {
		this._computeds = computeds;
	}

	/** 返回表格内所有表达式的集合 */
	public ComputedSet getComputedSet() {
		return _computeds;
	}
	
	/**
	 * 设置当前输出分组级别，默认为 0
	 * @param level 当前输出分组级别
	 */
	public void setLevel(int level) {
		_level = level;
	}

	/** 返回当前输出的分组级别 */
	public int getLevel() {
		return _level;
	}
	
	/** 设置是否为续打中的数据真空行 */
	public void setBlankRow(boolean isBlankRow)
	{
		_isBlankRow = isBlankRow;
	}
	
	/**  是否为续打中的数据真空行 */
	public boolean isBlankRow()
	{
		return _isBlankRow;
	}

	/** 设置前溯后溯缓存数据，用于缓存前溯后溯统计的结果 */
	public void setBackwardForwardCache(HashMap map) {
		// Kept by reference, so results cached through this context land in the caller's map.
		_backwardForwardStats = map;
	}

	/** 返回前溯后溯缓存数据，用于缓存前溯后溯统计的结果 */
	public HashMap getBackwardForwardCache() {
		return _backwardForwardStats;
	}

	/**
	 * 设置行类型（ROW_NORMAL、ROW_BACKWARD、ROW_FORWARD）
	 * 
	 * @param type 行类型
	 */
	public void setRowType(int type) {
		// Any int is stored unchecked; only ROW_NORMAL, ROW_BACKWARD and ROW_FORWARD are defined.
		_rowType = type;
	}

	/**
	 * 返回行类型
	 * 
	 * @return 行类型
	 */
	public int getRowType() {
		return _rowType;
	}
	
	/**
	 * 分组分页计数管理类
	 * 
	 * @param gpnm 分组分页计数管理类
	 */
	public void setGroupPageNumberManager(GroupPageNumberManager gpnm)
	{
		_groupPageNumberManager = gpnm;
	}

	/**
	 * 分组分页计数管理类
	 */
	public GroupPageNumberManager getGroupPageNumberManager()
	{
		return _groupPageNumberManager;
	}
	
	/**
	 *  设置调整高度时是否有预输出
	 * @param b 是否已预输出
	 */
	public void setOutputedWhenAdjustHeight(boolean b)
	{
		_isOutputedWhenAdjustHeight = b;
	}
	
	/** 返回调整高度时是否已经预输出 */
	public boolean isOutputedWhenAdjustHeight()
	{
		return _isOutputedWhenAdjustHeight;
	}

	/**
	 * 	返回分组结束的层级
	 */
	public int getLevelOfGroupEnd() {
		return _levelOfGroupEnd;
	}

	/**
	 * 	设置分组结束的层级
	 */
	public void setLevelOfGroupEnd(int l) {
		_levelOfGroupEnd = l;
	}

}
