/*
 * Renders a data grid so that type 3 rows flagged display-every-page repeat at the foot of each
 * page, while other type 3 rows appear once at the end. A first scan sorts the template rows into
 * lists and sums the every-page stat row height. That height is then held back from each page's
 * remaining height and given back as the rows are emitted. needPagination and executePagination
 * break pages, emit the page stat rows before each break and replay the every-page title rows
 * after it, and isLastPage stops the stat rows repeating after the data ends.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

/**
 * <p> 尾统计行每页显示执行器</p>
 *
 */
public class StatRowEveryPageRunner extends AbstractDataGridRunner {

    /**
     * Set once all data rows are done; beforeExecuteRow then skips page stat rows, and
     * executeStatRows clears them after their last emission.
     */
    private boolean isLastPage;

    /**
     * Only type 1 rows flagged display-every-page; executeTitleRows replays them after each page
     * break.
     */
    private List<AbstractPWDataGridRow> titleRows = new ArrayList<>();

    private List<AbstractPWDataGridRow> statRows = new ArrayList<>();

    private List<AbstractPWDataGridRow> lastStatRows = new ArrayList<>();

    /**
     * The last type 2 row found in the scan; it is null when the template has none.
     */
    private AbstractPWDataGridRow dataRow;

    /**
     * Sum of statRows heights, reserved on every page, for example two rows of 20 give 40.
     */
    private double statRowHeight;

    @Override
    public void execute(IWidgetExecuteHelper executeHelper) {
        super.execute(executeHelper);
        PWDataGrid outputGrid = getOutputWidget();
        List<AbstractPWDataGridRow> tempTitleRows = new ArrayList<>();
        int rowCount = outputGrid.getRowsCount();
        int index = 0;
        // A local index is used here so that the scan leaves the grid's row cursor untouched.
        while (index < rowCount) {
            AbstractPWDataGridRow row = outputGrid.getRow(index++);
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 1) {
                tempTitleRows.add(row);
                if (row.isDisplayEveryPage()) {
                    titleRows.add(row);
                }
            } else if (row.getRowType() == 2) {
                dataRow = row;
            } else if (row.getRowType() == 3) {
                if (row.isDisplayEveryPage()) {
                    statRows.add(row);
                    statRowHeight += row.getHeight();
                } else {
                    lastStatRows.add(row);
                }
            }
        }
        int maxHeightToAdjust = outputGrid.getContext().getMaxHeightToAdjust();
        // 减去每页统计行高度，为统计行预留空间
        maxHeightToAdjust = (int) (maxHeightToAdjust - statRowHeight);
        outputGrid.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        // 单独执行标题行
        for (AbstractPWDataGridRow row : tempTitleRows) {
            executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
        }
        // 数据行执行
        R1PDataVisitor datasource = getDataVisitor();
        if (datasource != null) {
            R1PDataVisitor.Iterator iterator = datasource.iterator();
            while (iterator.hasNext()) {
                executeDetailRow(outputGrid, dataRow, iterator);
                if (!dataRow.isRemainContent()) {
                    iterator.next();
                }
            }
        } else {
            // 当前数据源数据为空需要执行模板行
            executeTitleRow(outputGrid, dataRow);
            outputGrid.addRowCursor();
        }
        isLastPage = true;
        // 每页统计行
        outputGrid.addRowCursor();
        // On the last page the every-page stat rows are emitted and then cleared, a page break may
        // follow without repeating them, and the one-time stat rows come last.
        executeStatRows();
        beforeExecuteRow(outputGrid);
        executeLastStatRows();
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        if (needPagination(outputGrid)) {
            // Before a break on a non-last page the every-page stat rows fill the reserved space
            // at the page foot.
            if (!isLastPage) {
                outputGrid.addRowCursor();
                executeStatRows();
            }
            executePagination(outputGrid);
        }
    }

    /**
     * 执行标题行
     */
    private void executeTitleRows() {
        if (titleRows == null || titleRows.size() < 1) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            executeTitleRow(getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
    }

    /**
     * 执行每页统计行
     */
    private void executeStatRows() {
        if (statRows == null || statRows.size() < 1) {
            return;
        }
        PWDataGrid outputWidget = getOutputWidget();
        for (AbstractPWDataGridRow row : statRows) {
            // Each row's height is added back before it runs, so the space held back for it is
            // used by the row itself and does not itself trigger a page break.
            int maxHeightToAdjust = outputWidget.getContext().getMaxHeightToAdjust();
            maxHeightToAdjust = maxHeightToAdjust + row.getHeight();
            outputWidget.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
            // Every cell value of these rows is cast to CellValueStat and resolved through
            // getStatVal.
            executeRow(outputWidget, row, (ds, field) -> getStatVal(ds, (CellValueStat) field));
            getOutputWidget().addRowCursor();
        }
        // 最后一页设置isLastPage会true 将不再执行每页统计行
        if (isLastPage) {
            statRows.clear();
        }
    }

    @Override
    protected boolean rowOverPage() {
        // Returns false to the base runner for every row.
        return Boolean.FALSE;
    }


    /**
     * 执行最后统计行
     */
    private void executeLastStatRows() {
        for (AbstractPWDataGridRow row : lastStatRows) {
            // These rows run once, after the last page's every-page stat rows.
            super.executeStatRow(getOutputWidget(), row);
            getOutputWidget().addRowCursor();
        }
    }

    @Override
    protected boolean needPagination(AbstractPWGrid outputGrid) {
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowsCount = outputGrid.getRowsCount();
        // With the cursor past the last row there is nothing left to place, so no break.
        if (rowCursor >= rowsCount) {
            return false;
        }
        int rowHeight = outputGrid.getRow(rowCursor).getHeight();
        // A break is needed only when the row is strictly taller than what is left, for example a
        // row of 20 against 15 remaining; equal heights still fit.
        if (rowHeight > maxAdjustHeight) {
            return true;
        }
        return false;
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // 缓存当前表格主体内容，如果已经执行过了重复缓存会导致问题
        // 经分析，缓存了两次表格对象之后，对象属性中数据重叠，会导致后面数据执行错位到继续执行到下一页
        cacheOutput(outputGrid);
        // A result of -1 means no Y from the every-page pool, so the page starts below the header
        // height.
        int relativeY = getRelativeContext().scanYFromEveryPagePool(outputGrid);
        int startY = getHeaderHeight();
        if (relativeY != -1) {
            startY = relativeY;
        }
        outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
        Rectangle rectangle = outputGrid.getRectangle();
        rectangle.setRect(rectangle.getX(), startY, rectangle.getWidth(), rectangle.getHeight());
        // For example container 1000, start 100 and 40 of stat rows leave 860 for the new page's
        // rows.
        outputGrid.getContext().setMaxHeightToAdjust((int) (outputGrid.getContext().getContainerHeight() - startY - statRowHeight));
        // 执行每页标题行
        executeTitleRows();
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid grid = (PWDataGrid) outputWidget;
        super.cacheOutput(grid);
        // The cursor reset and page stat clearing let the next page start from template row 0 with
        // fresh page totals.
        grid.getContext().setRowCursor(0);
        statSet.clearPageStat();
    }
}
