package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.context;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDataGrid;

import java.security.SecureRandom;

/*******************************************************************************
 * 分组分页计数管理类
 *
 */
public class GroupPageNumberManager
{
	private int[] _pageNumbersOfGroupStart;
	private String[] _dynamicGroupKey;
	private int _currentLevel;
	private String _currentWaitingKey;
	
	/**
	 * levels must exceed the highest level index passed later. GridExecuteContext passes its group
	 * level count plus one.
	 */
	public GroupPageNumberManager(int levels)
	{
		_pageNumbersOfGroupStart = new int[levels];
		_dynamicGroupKey = new String[levels];
	}
	
	/**
	 * 登记分组开始
	 *  
	 * @param level 分组级别
	 * @param pageIndex 分组开始时页码
	 */
	public void registGroupStart(int level,int pageIndex)
	{
		SecureRandom r = new SecureRandom();
		_pageNumbersOfGroupStart[level] = pageIndex;
		// A fresh random part per group start keeps waiting keys distinct across successive groups
		// at the same level.
		_dynamicGroupKey[level] = String.valueOf(r.nextDouble());
	}
	
	/**
	 * 返回指定分组级别、及当前页码，对应的分组页码
	 * 
	 * @param level 分组级别
	 * @param pageIndex 当前页码
	 * @return 分组页码
	 */
	public int getGroupPageNumber(int level,int pageIndex)
	{
		// For a group that started on page 5, page 7 gives group page 3. Before any registration
		// the start is 0, giving pageIndex + 1.
		return pageIndex - _pageNumbersOfGroupStart[level] + 1;
	}

	/**
	 * 设置当前分组级别
	 * 
	 * @param level 当前分组级别
	 */
	public void setCurrentLevel(int level)
	{
		_currentLevel = level;
	}
	
	/**
	 * 返回当前分组级别
	 * 
	 * @return 当前分组级别
	 */
	public int getCurrentLevel()
	{
		return _currentLevel;
	}
	
	/**
	 * 设置当前的等待输出的名称
	 * 
	 * @param key 当前的等待输出的名称
	 */
	public void setCurrentWaitingKey(String key)
	{
		_currentWaitingKey = key;
	}
	
	/**
	 * 返回当前的等待输出的名称
	 * 
	 * @return 当前的等待输出的名称
	 */
	public String getCurrentWaitingKey()
	{
		return _currentWaitingKey;
	}
	
	/**
	 * 为指定表格、分组级别创建新的动态的等待输出的名称
	 * 
	 * @param grid 指定表格
	 * @param level 指定分组级别
	 * @return 等待输出的名称
	 */
	public String createWaitingKey(PWDataGrid grid,int level)
	{
		StringBuilder sb = new StringBuilder();
		// Before registGroupStart runs for this level, the stored part is null and is appended as
		// "null".
		sb.append(_dynamicGroupKey[level]);
		sb.append("_level:").append(level);
		sb.append("@").append(grid.getId());
		return sb.toString();
	}
}
