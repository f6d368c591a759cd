/*
 * Renders a data grid as a fixed-size template repeated page by page: each pass over the template
 * rows gives the type 2 row fixedRowCount slots, one record per slot, and then ends the page. With
 * no data visitor a single page is produced, the type 2 row rendered fixedRowCount times through
 * executeTitleRow. After each pass executePagination records the position on the start page,
 * caches the page and resets the cursor; execute then clears page stats, moves to the next page
 * index and restores the full container height. A row that does not fit raises PrintException
 * instead of breaking the page.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

public class TemplateRunner extends AbstractDataGridRunner {

    /**
     * 模板执行：
     * 每页重复行,根据数据源执行固定行数,自动分页
     */
    @Override
    public void execute(IWidgetExecuteHelper executeHelper) {
        super.execute(executeHelper);
        PWDataGrid outputGrid = getOutputWidget();
        int fixedRowCount = outputGrid.getFixedRowCount();
        int rowCount = outputGrid.getRowsCount();
        R1PDataVisitor dataVisitor = getDataVisitor();
        if (dataVisitor == null) {
            for (int i = 0; i < rowCount; i++) {
                AbstractPWDataGridRow row = outputGrid.getRow(i);
                row.setContext(outputGrid.getContext());
                if (row.getRowType() == 2) {
                    // Without data the detail row still fills all fixedRowCount slots, keeping the
                    // template's height.
                    for (int loop = 0; loop < fixedRowCount; loop++) {
                        executeTitleRow(outputGrid, row);
                    }
                } else {
                    executeTitleRow(outputGrid, row);
                }
                outputGrid.addRowCursor();
            }
            executePagination(outputGrid);
        } else {
            R1PDataVisitor.Iterator iterator = dataVisitor.iterator();
            // Type 1 rows render on the first page always and on later pages only when flagged
            // display-every-page.
            boolean isFirstOutput = Boolean.TRUE;
            while (iterator.hasNext()) {
                for (int i = 0; i < rowCount; i++) {
                    AbstractPWDataGridRow row = outputGrid.getRow(i);
                    row.setContext(outputGrid.getContext());
                    if (row.getRowType() == 1) {
                        if (isFirstOutput || row.isDisplayEveryPage()) {
                            executeTitleRow(outputGrid, row);
                        }
                    } else if (row.getRowType() == 2) {
                        for (int loop = 0; loop < fixedRowCount; loop++) {
                            // Slots past the last record stay empty: with 5 slots and 12 records
                            // the pages hold 5, 5 and 2 rows. Each slot advances the iterator
                            // after one render.
                            if (iterator.hasNext()) {
                                executeDetailRow(outputGrid, row, iterator);
                                iterator.next();
                            }
                        }
                    } else if (row.getRowType() == 3) {
                        // 如果每页显示为否，则在最后一页才显示，
                        // 如果每页显示为是，则每页均显示
                        if(!iterator.hasNext() || row.isDisplayEveryPage()) {
                            executeStatRow(outputGrid, row);
                        }
                    }
                    outputGrid.addRowCursor();
                }
                isFirstOutput = Boolean.FALSE;
                executePagination(outputGrid);
                // The page state is reset only when another pass follows.
                if (iterator.hasNext()) {
                    statSet.clearPageStat();
                    outputGrid.setPageIndex(outputGrid.getPageIndex() + 1);
                    outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getContainerHeight());
                }
            }
        }
        endOutput(outputGrid);
    }

    // 最后super.endOutput(grid) 会缓存上一页数据
    // 这里不需要缓存上一页数据，重复缓存导致问题
    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        // Every page, the last included, was already cached by executePagination, so only the
        // widget reference is dropped.
        this.outputWidget = null;
    }

    /**
     * 按输出行高度调整表格高度，并记录画布控件位置
     *
     * @param outputWidget
     */
    public void recordPosition(AbstractPrintWidget outputWidget) {
        AbstractPWGrid grid = (AbstractPWGrid) outputWidget;
        List<AbstractPWGridRow> outputRows = ((AbstractPWGrid) outputWidget).getOutputRows();
        double gridHeight = 0;
        for (AbstractPWGridRow row : outputRows) {
            // The height is the sum of each output row's first-cell height, for example rows of
            // 20, 20 and 30 give 70.
            gridHeight += row.getCell(0).getRectangle().getHeight();
        }
        Rectangle rectangle = grid.getRectangle();
        rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), gridHeight);
        if (outputWidget.isCanvasWidget()) {
            getRelativeContext().recordPosition(outputWidget);
        }
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        // Canvas widgets record their position before any row is rendered.
        if (outputWidget.isCanvasWidget()) {
            getRelativeContext().recordPosition(outputWidget);
        }
    }

    @Override
    protected void beforeExecuteRow(PWDataGrid outputGrid) {
        int maxAdjustHeight = outputGrid.getContext().getMaxHeightToAdjust();
        int rowCursor = outputGrid.getRowCursor();
        int rowHeight = outputGrid.getRow(rowCursor).getHeight();
        // A row taller than the remaining height, for example 20 against 15, stops the print with
        // an error instead of starting a new page.
        if (maxAdjustHeight < rowHeight) {
            throw new PrintException("0", ResManager.loadKDString("打印执行过程中遇到异常，异常原因：模板设计不合理，请检查数据表格设计时，是否超出画布。",
                    "TemplateRunner_0", "bos-print-core", new Object[]{}));
        }
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // 起始页记录表格位置
        if (outputGrid.getPageIndex() == getRelativeContext().getStartPage()) {
            // Only the start page fits the grid's height to its output and records the position.
            recordPosition(outputGrid);
        }
        cacheOutput(outputGrid);
        // The cursor returns to 0 so that on the next pass it again matches the template row
        // index.
        outputGrid.getContext().setRowCursor(0);
    }

}
