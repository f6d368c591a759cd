/*
 * Tracks a data grid's compute-cell expressions during printing. The constructor stores each
 * compute cell's expression under the cell's id. mark adds a runtime clone of that expression,
 * keyed by the output widget that shows it, and raises the page's pending count. computing feeds
 * the current record to every stored expression. fill(level) writes each clone's settled value
 * into its widget, then drops the clone and lowers the pending count. reset brings the map back to
 * its template entries for a new continued print.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.compute;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.AbstractExpr;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.AbstractPWDataGridRow;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueCompute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/** 表达式
 *
 */
public class ComputedSet
{
	private static final String BOS_PRINT_ENGINE = "bos-print-engine";
    private static final String FIELD_NONSTAT = "r1-print.non-statistic";
    /**
     * Two kinds of entry share this map: String keys hold a cell's template expression, and any
     * other key is a widget added by mark that holds its own clone. reset and fill tell the two
     * kinds apart by that type test.
     */
    private HashMap<Object,AbstractExpr> exprs = new HashMap<Object,AbstractExpr>(16);
    
	public ComputedSet(PWDataGrid grid,int levelCount)
	{
		initStatsRuntimeValue(grid,levelCount);
	}
	
	/** 重置状态，开始新的续打操作 */
	public void reset()
	{
		Iterator<Map.Entry<Object,AbstractExpr>> itKeys = exprs.entrySet().iterator(); 
		while( itKeys.hasNext()) 
		{
			Map.Entry<Object,AbstractExpr> entryPair = itKeys.next();
			Object key = entryPair.getKey();
			
			if(key instanceof String)
			{
				// 字符串 key 对应单元格的原始表达式，统计回退到 0 层级
				AbstractExpr expr = entryPair.getValue();
				
				expr.clearStat(0);
			}
			else
			{
				// 其它 key 为已标记的输出控件，直接移除
				itKeys.remove();
			}
		}
	}
	
	/**
	 * Walks every cell of every row and keeps only cells whose value exists and has the COMPUTE
	 * type. A later cell with the same id would replace the earlier one's expression.
	 */
	private void initStatsRuntimeValue(PWDataGrid grid, int levelCount)
	{
		int rc = grid.getRowsCount();
		for (int i = 0; i < rc; i++)
		{
			AbstractPWDataGridRow row = grid.getRow(i);
			int cc = row.getCellCount();
			for (int j = 0; j < cc; j++)
			{
				PWDataGridCell cell = row.getCell(j);
				ACellValue cv = cell.getCellValue();
				if (cv == null)
					continue;
				
				if (cv.getCellType() == ACellValue.COMPUTE)
				{
					exprs.put(cell.getId(), ((CellValueCompute)cv).getExpr());
				}
			}
		}
	}
	
	/** 计算表达式值 */
	public void computing(IWidgetExecuteHelper helper,String ds) throws R1PrintException
	{
		// Skips the whole record when the data source's non-statistic field reads "true", in any
		// letter case.
		if (StringUtil.equalsIgnoreCase(Boolean.TRUE.toString(),helper.getDataHelper().getFieldValue(ds, FIELD_NONSTAT).toString()))
			return;
		
		// Templates and widget clones are both advanced, so each clone accumulates from the moment
		// mark added it.
		Iterator<?> it = allExprs();
		while( it.hasNext() )
		{
			AbstractExpr expr = (AbstractExpr)it.next();
			try
			{
				expr.computing(helper,ds);
			}
			catch(SyntaxErrorException ex)
			{
				// The first syntax error stops the loop and is rethrown as a print exception that
				// carries the cause.
				throw new R1PrintException(ResManager.loadKDString("表格运算过程发生异常。","ComputedSet_0",BOS_PRINT_ENGINE),ex);
			}
		}
	}
	
	/**
	 * 标记使用指定表达式的 outputWidget
	 * 
	 * @param outputWidget 输出到表格单元格的输出控件
	 */
	public void mark(AbstractPrintWidgetText outputWidget)
	{
		// Expects the widget's id to be a compute cell id added by the constructor. The clone, not
		// the shared template, collects this widget's values.
		AbstractExpr expr = this.exprs.get(outputWidget.getId());
		AbstractExpr newExpr = expr.runtimeClone();
		this.exprs.put(outputWidget, newExpr);
		
		// 增加页面的未确定计数，值确定后在 fill 中减少
		outputWidget.getOwnerOutputPage().unsureIncrease();
	}
	
	/** 确定表达式值，如果确定，则删除 */
	public void fill(int level) throws R1PrintException
	{
		Iterator<Map.Entry<Object, AbstractExpr>> itKeys = this.exprs.entrySet().iterator();
		while(itKeys.hasNext())
		{
			Map.Entry<Object, AbstractExpr> pair = itKeys.next();

			Object key = pair.getKey();
			AbstractExpr expr = pair.getValue();

			// Template entries stay in the map and only have the statistics of this level cleared;
			// the widget entries below try to settle their value at this level.
			if (key instanceof String)
			{
				expr.clearStat(level);
				continue;
			}
			
			try
			{
				expr.confirmReturnValue(level);
			}
			catch (SyntaxErrorException ex)
			{
				throw new R1PrintException(ResManager.loadKDString("表格运算过程发生异常。","ComputedSet_0",BOS_PRINT_ENGINE),ex);
			}
			
			// The value is set before the last script and the formatting run, so both act on it.
			// Because the entry is then removed, each widget lowers the count raised in mark once.
			if (!expr.isReturnValueUnsure())
			{
				AbstractPrintWidgetText outputWidget = (AbstractPrintWidgetText)key;
				outputWidget.setOutputValue(expr.getReturnValue());
				
				outputWidget.runLastScript();
				outputWidget.formatOutput();
				
				outputWidget.getOwnerOutputPage().unsureReduce();
				itKeys.remove();
			}
		}
	}
	
	/**
	 * Yields the map's values by key lookup. Its remove throws, so a caller walking this iterator
	 * cannot drop entries through it.
	 */
	private Iterator<?> allExprs()
	{
		return new Iterator<Object>() {
			
			Iterator<Object> itKey = exprs.keySet().iterator();

			public boolean hasNext() {
				return this.itKey.hasNext();
			}

			public Object next()
			{
				return exprs.get(this.itKey.next());
			}

			public void remove() {
				throw new UnsupportedOperationException(ResManager.loadKDString("不支持","ComputedSet_1",BOS_PRINT_ENGINE));
			}
		};
	}
}
