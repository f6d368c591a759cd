/*
 * Lays out a layout grid by passing each template row through executeTitleRow, then caches the
 * last page and sets the grid's final height.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;

public class LayoutGridRunner extends AbstractGridRunner<PWLayoutGrid> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.execute(helper);
        PWLayoutGrid outputGrid = getOutputWidget();
        int rowCount = outputGrid.getRowsCount();
        // The cursor advances only here, so continuation passes of a split row happen inside
        // executeTitleRow.
        while (outputGrid.getRowCursor() < rowCount) {
            PWLayoutGridRow row = outputGrid.getRow(outputGrid.getRowCursor());
            executeTitleRow(outputGrid, row);
            outputGrid.addRowCursor();
        }
        cacheOutput(outputGrid);
        endOutput(outputGrid);
    }

}
