/*
 * Renders the data grid's template rows in row-cursor order: type 1 rows go through
 * executeTitleRow, a type 2 row is repeated for each record of the data visitor, and type 3 rows
 * go through executeStatRow. The grid's row cursor is the shared loop state, and the finished grid
 * is cached before output ends.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;

public class NormalRunner extends AbstractDataGridRunner {

    @Override
    public void execute(IWidgetExecuteHelper executeHelper) {
        super.execute(executeHelper);
        PWDataGrid outputGrid = getOutputWidget();
        int rowCount = outputGrid.getRowsCount();
        while (outputGrid.getRowCursor() < rowCount) {
            AbstractPWDataGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            row.setContext(outputGrid.getContext());
            if (row.getRowType() == 1) {
                executeTitleRow(outputGrid, row);
            } else if (row.getRowType() == 2) {
                R1PDataVisitor datasource = getDataVisitor();
                // With no data source the type 2 row is rendered once through executeTitleRow, and
                // continue skips the cursor step below so the row is not counted twice.
                if (datasource == null) {
                    executeTitleRow(outputGrid, row);
                    outputGrid.addRowCursor();
                    continue;
                }
                R1PDataVisitor.Iterator iterator = datasource.iterator();
                while (iterator.hasNext()) {
                    executeDetailRow(outputGrid, row, iterator);
                    // The iterator advances only when the row has no content left over, so the
                    // same record is rendered again to carry the rest.
                    if (!row.isRemainContent()) {
                        iterator.next();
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

}
