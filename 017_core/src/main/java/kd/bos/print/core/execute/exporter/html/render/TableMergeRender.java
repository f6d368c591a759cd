package kd.bos.print.core.execute.exporter.html.render;

import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;

/**
 * Reads a grid's merge blocks cell by cell, for a table in HTML.
 */
public class TableMergeRender {
    private final AbstractPWGrid grid;

    public TableMergeRender(AbstractPWGrid grid) {
        this.grid = grid;
    }

    private MergeBlock blockAt(int row, int col) {
        if (grid.getMergeBlocks() == null) {
            return null;
        }
        for (Object o : grid.getMergeBlocks().values()) {
            MergeBlock b = (MergeBlock) o;
            if (row >= b.getTop() && row <= b.getBottom() && col >= b.getLeft() && col <= b.getRight()) {
                return b;
            }
        }
        return null;
    }

    /**
     * The spans of the merge the cell starts, (-1, -1) for a cell inside another's merge, null for
     * a cell not merged.
     */
    public RowCols getRowsObject(int row, int col) {
        MergeBlock b = blockAt(row, col);
        if (b == null) {
            return null;
        }
        if (!b.isFirstCell(row, col)) {
            return new RowCols(-1, -1);
        }
        return new RowCols(b.getBottom() - b.getTop() + 1, b.getRight() - b.getLeft() + 1);
    }

    /**
     * The width of the columns the merge the cell starts spans; -1 for a cell not merged.
     */
    public int getWidthOfColumn(int row, int col) {
        MergeBlock b = blockAt(row, col);
        if (b == null) {
            return -1;
        }
        int width = 0;
        for (int c = b.getLeft(); c <= b.getRight(); c++) {
            width += grid.getColumn(c).getWidth();
        }
        return width;
    }
}
