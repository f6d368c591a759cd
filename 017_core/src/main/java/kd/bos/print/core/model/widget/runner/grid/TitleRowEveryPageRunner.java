/*
 * Renders the data grid's template rows in row-cursor order, but type 1 rows are not rendered
 * where they stand: they are collected into titleRows and emitted just before the type 2 row's
 * output and again after each page break. The type 2 row repeats per record of the data visitor
 * and type 3 rows go through executeStatRow. executePagination wraps the base page break so that
 * the collected title rows follow it, and the grid is cached before output ends.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

public class TitleRowEveryPageRunner extends AbstractDataGridRunner {

    /**
     * Created on the first type 1 row, so it stays null for templates without one.
     */
    private List<AbstractPWDataGridRow> titleRows;

    @Override
    public void execute(IWidgetExecuteHelper executeHelper) {
        super.execute(executeHelper);
        PWDataGrid outputGrid = getOutputWidget();
        int rowCount = outputGrid.getRowsCount();
        while (outputGrid.getRowCursor() < rowCount) {
            AbstractPWDataGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 1) {
                if (titleRows == null) {
                    titleRows = new ArrayList<>();
                }
                titleRows.add(row);
            } else if (row.getRowType() == 2) {
                // Title rows are rendered only when a type 2 row is reached, after all type 1 rows
                // above it are collected.
                executeTitleRows();
                R1PDataVisitor datasource = getDataVisitor();
                if (datasource == null) {
                    executeTitleRow(outputGrid, row);
                } else {
                    R1PDataVisitor.Iterator iterator = datasource.iterator();
                    while (iterator.hasNext()) {
                        executeDetailRow(outputGrid, row, iterator);
                        // The same record is rendered again while the row still holds leftover
                        // content.
                        if (!row.isRemainContent()) {
                            iterator.next();
                        }
                    }
                }
            } else if (row.getRowType() == 3) {
                executeStatRow(outputGrid, row);
            }
            outputGrid.addRowCursor();
        }
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

    private void executeTitleRows() {
        if (titleRows == null || titleRows.size() < 1) {
            return;
        }
        for (AbstractPWDataGridRow row : titleRows) {
            // Unlike the main loop, no cursor step follows each title row here.
            executeTitleRow(getOutputWidget(), row);
        }
    }

    @Override
    protected void executePagination(PWDataGrid outputGrid) {
        // The base page break and the title replay happen only when needPagination reports the
        // current row does not fit.
        if (!needPagination(outputGrid)) {
            return;
        }
        super.executePagination(outputGrid);
        executeTitleRows();
    }
}
