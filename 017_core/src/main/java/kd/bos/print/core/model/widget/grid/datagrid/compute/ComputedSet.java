/*
 * Drives the statistic expressions of a data grid's computed cells. The constructor maps each
 * computed cell's id to its expression, and computing feeds every stored expression for the
 * current datasource record. mark clones an id's expression under an output widget whose value is
 * still open and counts the widget as unsure on its page. fill closes a statistic level: it clears
 * id-keyed expressions and, for widget-keyed ones now settled, reruns the widget's script and
 * drops the entry. reset clears level 0 and discards all widget entries.
 */
package kd.bos.print.core.model.widget.grid.datagrid.compute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.AbstractExpr;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueCompute;

/**
 * 用来定义可以处理统计表达式的类
 */
public class ComputedSet {
	private static final String BOS_PRINT_CORE = "bos-print-core";
	private static final String FIELD_NONSTAT = "r1-print.non-statistic";
	/**
	 * Keys are of two kinds. String cell ids map to template expressions, and output widgets map
	 * to runtime clones added by mark. reset and fill tell them apart with instanceof String.
	 */
	private HashMap<Object, AbstractExpr> exprs = new HashMap<Object, AbstractExpr>(16);

	/**
	 * 初始化ComputedSet, 并将表格中所有计算表达式绑定到此.
	 * 
	 * @param grid
	 * @param levels 总的统计分类数量
	 */
	public ComputedSet(PWDataGrid grid, int levels) {
		this.initStatsRuntimeValue(grid, levels);
	}

	/**
	 * 清空统计单元格
	 */
	public void reset() {
		// 遍历表达式
		Iterator<Map.Entry<Object, AbstractExpr>> itKeys = exprs.entrySet().iterator();
		while (itKeys.hasNext()) {
			Map.Entry<Object, AbstractExpr> entryPair = itKeys.next();
			Object key = entryPair.getKey();
			// 找出字符串键值ID的表达式，并清空统计
			if (key instanceof String) {
				AbstractExpr expr = entryPair.getValue();
				// 当级统计参数0
				expr.clearStat(0);
			} else {// 删除残余表达式
				// Removing through the iterator avoids a concurrent-modification error while the
				// loop is still running.
				itKeys.remove();
			}
		}
	}

	/**
	 * 初始化ComputedSet, 将表格中所有计算表达式绑定到此.
	 * 
	 * @param levels 总的统计分类数量
	 */
	private void initStatsRuntimeValue(PWDataGrid grid, int levels) {
		int rc = grid.getRowsCount();
		for (int i = 0; i < rc; i++) {
			AbstractPWDataGridRow row = grid.getRow(i);
			int cc = row.getCellCount();
			for (int j = 0; j < cc; j++) {
				PWDataGridCell cell = row.getCell(j);
				// Cells with no value or a non-compute value are skipped. If two cells share an
				// id, the later one in row-major order replaces the earlier expression.
				ACellValue cv = cell.getCellValue();
				// 4: 计算类型单元格
				if (cv != null && cv.getCellType() == ACellValue.COMPUTE) {
					//将字符串ID保存exprs
					exprs.put(cell.getId(), ((CellValueCompute) cv).getExpr());
				}
			}
		}
	}

	/**
	 * 执行所有统计表达式
	 * 
	 * @param helper 执行上下文环境。
	 * @param ds 执行上下文datasource算式环境。
	 */
	public void computing(IWidgetExecuteHelper helper, String ds) throws R1PrintException {
		// If the non-statistic field of the datasource reads "true" in any letter case, nothing is
		// computed for this record. toString is called on the field value, so that value has to be
		// non-null.
		if (StringUtil.equalsIgnoreCase("true", helper.getDataHelper().getFieldValue(ds, FIELD_NONSTAT).toString())) {
			return;
		}

		// Widget-keyed clones are included, so a marked expression keeps accumulating after mark.
		Iterator it = allExprs();
		while (it.hasNext()) {
			AbstractExpr expr = (AbstractExpr) it.next();
			try {
				// The first syntax error stops the loop, and expressions visited earlier have
				// already taken this record.
				expr.computing(helper, ds);
			} catch (SyntaxErrorException e) {
				throw new R1PrintException(ResManager.loadKDString("表格运算过程发生异常。", "ComputedSet_0", BOS_PRINT_CORE, //$NON-NLS-1$
						new Object[0]), e);
			}
		}
	}

	/**
	 * 标记算式返回值依赖当前分类. 拷贝一份算式，以输出控件为键保存
	 * 
	 * @param outputWidget
	 */
	public void mark(AbstractPrintWidgetText outputWidget) {
		// The widget's id must be a key stored by the constructor; otherwise get returns null and
		// runtimeClone cannot be called on it.
		AbstractExpr expr = exprs.get(outputWidget.getId());
		AbstractExpr newExpr = expr.runtimeClone();
		exprs.put(outputWidget, newExpr);
		// This increase on the page is matched by unsureReduce in fill once the clone's value is
		// settled.
		outputWidget.getOwnerOutputPage().unsureIncrease();
	}

	/**
	 * @param level
	 */
	public void fill(int level) throws R1PrintException {
		Iterator<Map.Entry<Object, AbstractExpr>> itKeys = exprs.entrySet().iterator();
		while (itKeys.hasNext()) {
			Map.Entry<Object, AbstractExpr> pair = itKeys.next();
			Object key = pair.getKey();
			AbstractExpr expr = pair.getValue();
			// 当字符串时为ID，此处仅作为计算执行
			if (key instanceof String) {
				// An id-keyed expression has no widget to fill, so its statistic for this level is
				// only cleared and the next group starts fresh.
				expr.clearStat(level);
				continue;
			}

			// 填充统计参数
			try {
				// If the clone still reports its value as unsure after this call, the entry stays
				// for a later fill call.
				expr.confirmReturnValue(level);
			} catch (SyntaxErrorException ex) {
				throw new R1PrintException(ResManager.loadKDString("表格运算过程发生异常。", "ComputedSet_0", //$NON-NLS-1$
						BOS_PRINT_CORE, new Object[0]), ex);
			}

			// 返回值未确定，不执行回填
			if (expr.isReturnValueUnsure()) {
				continue;
			}

			// 统计结束重新执行脚本输出计算的统计值，然后清除Entry
			AbstractPrintWidgetText outputWidget = (AbstractPrintWidgetText) key;
			// 重新执行上一次脚本
			outputWidget.runLastScript();
			// 减少页面未确定计数并清除Entry
			outputWidget.getOwnerOutputPage().unsureReduce();
			// The settled widget is dropped, so later fill calls neither rerun its script nor
			// reduce its page count again.
			itKeys.remove();
		}
	}

	private Iterator allExprs() {
		// Yields expressions by looking up each key. Removal is refused, so callers of allExprs
		// cannot change the map through this iterator.
		return new Iterator() {
			Iterator itKey = exprs.keySet().iterator();

			@Override
			public boolean hasNext() {
				return itKey.hasNext();
			}

			@Override
			public Object next() {
				return exprs.get(itKey.next());
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException(ResManager.loadKDString("不支持", "ComputedSet_1",
						BOS_PRINT_CORE, new Object[0]));
			}
		};
	}
}
