/*
 * Holds one data grid's run state across printing. The constructor first derives the group levels
 * from the group rows that come before the first detail row. It then sizes the statistic set, the
 * expression set and the group page-number manager from that level count. resetState puts flags,
 * group values, statistics, expressions and each row's output-once flag back to their start
 * values, so the grid can be printed again as a continuation. The other members are flags that
 * callers set and read.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.context;

import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.IPaginationSupport;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.AbstractPWDataGridRow;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDataGrid;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.compute.ComputedSet;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.stat.StatSet;

import java.util.ArrayList;
import java.util.HashMap;

/** 表格执行包含的上下文数据类
 *
 */
public class GridExecuteContext extends ExecuteContext implements IPaginationSupport.IPaginationContext, IDatasourceSupport.IDatasourceContext
{
	private boolean isEnd; // 标记是否已经输出结束
	
	private GroupRuntimeValue groupRuntimeValue;
	/** 
	 * 分组结束所在层级，初始为 Integer.MIN_VALUE
	 */
	private int levelOfGroupEnd;	//分组结束所在组
	private StatSet stats;
	private ComputedSet computeds;
	/**
	 * Created empty here and never replaced, and resetState leaves it alone, so cached results
	 * last as long as the context.
	 */
	private HashMap backwardForwardStats = new HashMap();
	private boolean isNotEnoughOutputTailGroupRowField = false;
	private boolean isDeadField;
	private GroupPageNumberManager groupPageNumberManager;
	private boolean christmasField;
	private PWDataGrid grid;
	private boolean requestReliveField;
	private boolean requestSecondBirthField;
	
	public GridExecuteContext(PWDataGrid dataGrid)
	{
		grid = dataGrid;
		
		// The group levels must exist before the three sets below are built, because all of them
		// are sized from getLevels.
		initState();
		initGroupRuntimeValue(dataGrid);
		
		int levels = getGroupRuntimeValue().getLevels();
		stats = new StatSet(dataGrid, levels);
		computeds = new ComputedSet(dataGrid, levels);
		// Gets one slot more than the group level count.
		groupPageNumberManager = new GroupPageNumberManager(levels + 1);
	}

	private void initState()
	{
		this.isEnd = false;
		this.levelOfGroupEnd = Integer.MIN_VALUE;
		this.isNotEnoughOutputTailGroupRowField = false;
	}
	
	/**
	 * isDeadField is set only by dead and relive, and this method does not touch it.
	 */
	public void resetState()
	{
		initState();
		
		this.groupRuntimeValue.clearValues();
		this.stats.reset();
		this.computeds.reset();
		this.christmasField = false;
		this.requestReliveField = false;
		this.requestSecondBirthField = false;
		
		int c = this.grid.getRowsCount();
		for ( int i = 0 ; i < c ; i++ )
		{
			// Clears the output-once flag on every row, so each row may output again after a
			// reset.
			this.grid.getRow(i).setOutputOnce(false);
		}
	}
	
	public void setNotEnoughOutputTailGroupRow(boolean is)
	{
		isNotEnoughOutputTailGroupRowField = is;
	}

	public boolean isNotEnoughOutputTailGroupRow()
	{
		return isNotEnoughOutputTailGroupRowField;
	}
	
	public void setOutputEnd(boolean  end)
	{
		this.isEnd = end;
	}
	
	public boolean isOutputEnd()
	{
		return this.isEnd;
	}

	private void initGroupRuntimeValue(PWDataGrid grid)
	{
		// Level i becomes the i-th distinct group field in row order, with a null at level 0.
		// Example: group rows on dept, dept and team ahead of the detail row give [null, dept,
		// team], so there are 3 levels and the page-number manager gets 4 slots.
		ArrayList<String> listGroupFields = new ArrayList<String>();
		listGroupFields.add(null); // 第 0 级没有分组字段，对应整个表格
		
		int c = grid.getRowsCount();
		for (int i = 0; i < c; i++)
		{
			AbstractPWDataGridRow row = grid.getRow(i);
			// Only rows before the first detail row are scanned, and of them the group rows.
			if (row instanceof PWDetailRow)
				break;
			// title rows before the detail row group nothing
			if (!(row instanceof PWGroupRow) || ((PWGroupRow)row).getGroupDesc() == null)
				continue;

			String gf = ((PWGroupRow)row).getGroupDesc().getGroupField();
			// A repeated field adds no level. A null field matches the level-0 null and is dropped
			// as well.
			if (!listGroupFields.contains(gf))
				listGroupFields.add(gf);
		}

		int groupCount = listGroupFields.size();
		groupRuntimeValue = new GroupRuntimeValue(groupCount);

		for (int i = 1; i < groupCount; i++)
			groupRuntimeValue.setGroupField(i, listGroupFields.get(i));

		// Level 0 keeps no field, so GroupRuntimeValue.getLevelOfGroupEnd ends it only when the
		// data source reaches EOF.
		groupRuntimeValue.setGroupField(0, null);
	}
	
	/**
	 * 分组字段及其值集合
	 */
	public GroupRuntimeValue getGroupRuntimeValue()
	{
		return groupRuntimeValue;
	}

	/**
	 * 	返回分组结束的层级
	 */
	public int getLevelOfGroupEnd() {
		return levelOfGroupEnd;
	}

	/**
	 * 	设置分组结束的层级
	 */
	public void setLevelOfGroupEnd(int l) {
		levelOfGroupEnd = l;
	}
	
	/**统计集合*/
	public StatSet getStatSet() {
		return stats;
	}

	/**
	 * 返回表格内所有表达式的集合
	 */
	public ComputedSet getComputedSet() {
		return computeds;
	}

	/**
	 * 返回前溯后溯缓存数据，用于缓存前溯后溯统计的结果
	 */
	public HashMap getBackwardForwardCache() {
		return backwardForwardStats;
	}
	
	public GroupPageNumberManager getGroupPageNumberManager()
	{
		return groupPageNumberManager;
	}

	public void relive() {
		isDeadField = false;
	}
	
	public void dead() {
		isDeadField = true;
	}

	public boolean isDead()
	{
		return isDeadField;
	}
	
	public void christmas()
	{
		christmasField = true;
	}

	public boolean isChristmas()
	{
		return christmasField;
	}
	
	public String secondSpringDatasource()
	{
		// Gives the grid's data source name.
		return this.grid.getDatasource();
	}
	
	public void requestSecondBirth()
	{
		this.requestSecondBirthField = true;
	}
	
	public boolean isRequestSecondBirth()
	{
		return this.requestSecondBirthField;
	}

	public void requestRelive()
	{
		this.requestReliveField = true;
	}
	
	public boolean isRequestRelive()
	{
		return this.requestReliveField;
	}
	public PWDataGrid getGrid()
	{
		return this.grid;
	}
}
