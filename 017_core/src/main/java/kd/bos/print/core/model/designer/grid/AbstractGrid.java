/*
 * Keeps a grid's rows, columns and merge blocks, and makes every row, column and cell through the
 * factory a subclass supplies. addColumn and addRow keep each row's cell count equal to the column
 * count: a new column adds a cell to every existing row, and a new row gets one cell per column.
 * Lookups go by index; finding a cell's position scans all rows. Most getters return the live
 * lists and map rather than copies.
 */
package kd.bos.print.core.model.designer.grid;

import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ICompositeObject;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.common.AbstractReportObject;

/**
 * A designed grid: columns, rows of cells and merge blocks.
 */
public abstract class AbstractGrid extends AbstractReportObject implements ICompositeObject {
    private final List<AbstractRow> rows = new ArrayList<>();
    private final List<AbstractColumn> columns = new ArrayList<>();
    /**
     * A LinkedHashMap keeps merge blocks in the order they were put in.
     */
    private final Map<String, MergeBlock> mergeBlocks = new LinkedHashMap<>();
    private String borderType;
    private boolean autoAdjustHeight;

    protected abstract IGridsFactory getGridsFactory();

    public abstract String getIdPrefix();

    public abstract String getTypePrompt();

    /**
     * Appends a column; every row gets a cell for it.
     */
    public AbstractColumn addColumn() {
        // The factory is asked again for each object, so every row gets its own new cell.
        AbstractColumn col = getGridsFactory().createColumn();
        columns.add(col);
        // Without this loop, existing rows would be one cell short, and getCell for the new column
        // would return null on them.
        for (AbstractRow row : rows) {
            row.addCell(getGridsFactory().createCell());
        }
        return col;
    }

    /**
     * Appends a row of the factory's type code, with one cell per column.
     */
    public AbstractRow addRow(int type) {
        // Example: on a grid with 3 columns, the new row is created with 3 cells. The type code is
        // passed to the factory, which decides what it means.
        AbstractRow row = getGridsFactory().createRow(type, columns.size());
        rows.add(row);
        return row;
    }

    public int getRowsCount() {
        return rows.size();
    }

    public AbstractRow getRow(int index) {
        // A bad index throws IndexOutOfBoundsException here. A bad column index in
        // AbstractRow.getCell returns null instead.
        return rows.get(index);
    }

    public int getColumnsCount() {
        return columns.size();
    }

    public AbstractColumn getColumn(int index) {
        return columns.get(index);
    }

    public List<AbstractColumn> getColumns() {
        return columns;
    }

    public AbstractCell getCell(int row, int col) {
        // Out-of-range rows throw; out-of-range columns give null.
        return getRow(row).getCell(col);
    }

    /**
     * x is the row index, y the column index; (-1, -1) when the cell is not in this grid.
     */
    public Point getIndexOfCell(AbstractCell cell) {
        // Row by row, then cell by cell; the first match wins.
        for (int i = 0; i < rows.size(); i++) {
            AbstractRow row = rows.get(i);
            for (int j = 0; j < row.getCellCount(); j++) {
                // Compares by identity, so an equal but different cell object is not found.
                if (row.getCell(j) == cell) {
                    // Example: a cell in the third row's second slot gives Point(2, 1). Point.x
                    // holds the row, not a horizontal coordinate.
                    return new Point(i, j);
                }
            }
        }
        return new Point(-1, -1);
    }

    public int getIndexOfRow(AbstractRow row) {
        return rows.indexOf(row);
    }

    public int getIndexOfColumn(AbstractColumn col) {
        return columns.indexOf(col);
    }

    public List<AbstractCell> getCellsList() {
        // Returns a new list in row-major order. Adding to or removing from it does not change the
        // grid.
        List<AbstractCell> cells = new ArrayList<>();
        for (AbstractRow row : rows) {
            for (int j = 0; j < row.getCellCount(); j++) {
                cells.add(row.getCell(j));
            }
        }
        return cells;
    }

    public Map<String, MergeBlock> getMergeBlocks() {
        // Returns the live map; changes made through it change the grid's merges.
        return mergeBlocks;
    }

    public int getOffsetX() {
        // Always 0 here.
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public int getFeatWidth() {
        // Sum of every column's pixel width; 0 when the grid has no columns.
        int w = 0;
        for (AbstractColumn col : columns) {
            w += col.getFeatWidth();
        }
        return w;
    }

    public String getBorderType() {
        return borderType;
    }

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public boolean isAutoAdjustHeight() {
        return autoAdjustHeight;
    }

    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
    }
}
