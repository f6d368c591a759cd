package kd.bos.print.core.model.ui.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A table painter: row heights and column widths (print points), a style cell per position and
 * the merged blocks (first row, first column, last row, last column).
 */
public class TableCell extends AbstractPainter {
    private final StyleCell[][] values;
    private final List<int[]> merges = new ArrayList<>();
    private float[] rows;
    private float[] columns;
    private boolean grid;

    public TableCell(int rowCount, int columnCount) {
        values = new StyleCell[rowCount][columnCount];
    }

    public float[] getRows() {
        return rows;
    }

    public void setRows(float[] rows) {
        this.rows = rows;
    }

    public float[] getColumns() {
        return columns;
    }

    public void setColumns(float[] columns) {
        this.columns = columns;
    }

    public boolean isGrid() {
        return grid;
    }

    public void setGrid(boolean grid) {
        this.grid = grid;
    }

    public StyleCell getValue(int row, int column) {
        return values[row][column];
    }

    public void setValue(int row, int column, StyleCell cell) {
        values[row][column] = cell;
    }

    public void addMerge(int row, int column, int row2, int column2) {
        merges.add(new int[] {row, column, row2, column2});
    }

    public List<int[]> getMerges() {
        return merges;
    }
}
