/*
 * Layout grid row whose cells are all PWLayoutGridCell. It reports ROW_TITLE as its type, so every
 * layout row is handled as a fixed row.
 */
package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

/**
 * A layout grid row: every row is a fixed row.
 */
public class PWLayoutGridRow extends AbstractPWGridRow<PWLayoutGridCell> {
    public PWLayoutGridRow() {
        super();
    }

    public PWLayoutGridRow(int cellCount) {
        super(cellCount);
    }

    @Override
    protected PWLayoutGridCell addCell() {
        return addCell(new PWLayoutGridCell());
    }

    /**
     * A new empty cell is placed at cellIndex through the indexed addCell.
     */
    @Override
    protected PWLayoutGridCell insertCell(int cellIndex) {
        return addCell(cellIndex, new PWLayoutGridCell());
    }

    @Override
    public int getRowType() {
        return ROW_TITLE;
    }
}
