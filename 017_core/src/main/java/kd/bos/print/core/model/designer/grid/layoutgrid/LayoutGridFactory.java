/*
 * Makes the cells, columns and rows of a layout grid through one shared instance. Each call
 * returns a new object.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * Makes the cells, columns and rows of a layout grid; every row is a plain layout row.
 */
public class LayoutGridFactory implements IGridsFactory {
    /**
     * The factory keeps no state, so a single instance serves all grids.
     */
    private static final LayoutGridFactory INSTANCE = new LayoutGridFactory();

    public static LayoutGridFactory getLayoutGridFactory() {
        return INSTANCE;
    }

    @Override
    public AbstractCell createCell() {
        return new LayoutGridCell();
    }

    @Override
    public AbstractColumn createColumn() {
        return new LayoutGridColumn();
    }

    @Override
    public AbstractRow createRow(int rowType, int cellLength) {
        // The row type is not used; the requested cell count goes straight to the layout row's
        // constructor.
        return new LayoutGridRow(cellLength);
    }
}
