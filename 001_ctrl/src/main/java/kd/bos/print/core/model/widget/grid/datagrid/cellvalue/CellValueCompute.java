/*
 * Marks a cell whose value is an expression. It also answers whether that expression refers to a
 * group statistic at a given level by walking the expression tree.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.AbstractExpr;
import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.CompositeExpr;
import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.VExpr;

/** 单元格表达式
 *
 */
public class CellValueCompute extends ACellValue
{
	
	/** 表达式	 */
	private AbstractExpr _expr;
	
	/**
	 * 单元格表达式
	 * @param expr 表达式
	 */
	public CellValueCompute(AbstractExpr expr)
	{
		super(ACellValue.COMPUTE);
		_expr = expr;
	}
	
	/** 能够执行的表达式	 */
	public AbstractExpr getExpr()
	{
		return _expr;
	}
	
	/** 
	 * 返回表达式是否存在引用指定分组级别的分组统计（如 {g0sum}）
	 * @param targetLevel 目标分组级别
	 * @return true：存在；false：不存在
	 */
	public boolean isExistGroupStat(int targetLevel)
	{
		return isExistGroupStat(getExpr(), targetLevel);
	}
	
	/**
	 * Walks depth-first. A VExpr leaf matches when its range is 1 and its level equals
	 * targetLevel. A CompositeExpr matches if its left side does, and otherwise if its right side
	 * does. Any other expression type gives false.
	 */
	private static boolean isExistGroupStat(AbstractExpr expr,int targetLevel)
	{
		if(expr instanceof VExpr)
		{
			// 范围 1 为分组统计
			return (((VExpr)expr).getRange() == 1 && ((VExpr)expr).getLevel() == targetLevel);
		}
		else if(expr instanceof CompositeExpr)
		{
			if(isExistGroupStat(((CompositeExpr)expr).getLeftExpr(),targetLevel))
				return true;
			if(isExistGroupStat(((CompositeExpr)expr).getRightExpr(),targetLevel))
				return true;
		}
		
		return false;
	}
}
