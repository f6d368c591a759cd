package kd.bos.print.core.execute.exporter.html.render;

/**
 * How many rows and columns a grid cell spans; -1 for a cell covered by another's merge.
 */
public class RowCols {
    private final int row;
    private final int col;

    public RowCols(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
