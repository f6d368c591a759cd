/*
 * Describes a rectangle of merged cells by four inclusive indexes, which can be set only through
 * create. Its size is found by summing the grid's column widths and row heights, either in pixels
 * (feat sizes) or in lom.
 */
package kd.bos.print.core.model.designer.grid;

/**
 * A block of merged grid cells, by inclusive row and column indexes.
 */
public class MergeBlock implements Cloneable {
    private int left;
    private int right;
    private int top;
    private int bottom;

    /**
     * Arguments go left, right, top, bottom, not x, y, width, height. Nothing checks the order: if
     * left is greater than right, the width loops run zero times and return 0.
     */
    public static MergeBlock create(int left, int right, int top, int bottom) {
        MergeBlock mb = new MergeBlock();
        mb.left = left;
        mb.right = right;
        mb.top = top;
        mb.bottom = bottom;
        return mb;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean isFirstCell(int row, int col) {
        // Only the top-left cell counts as the first; every other cell in the block gives false.
        return row == top && col == left;
    }

    public int getBlockWidth(AbstractGrid grid) {
        int w = 0;
        // Example: left 1 and right 3 add the widths of columns 1, 2 and 3. An index outside the
        // grid throws from the list lookup.
        for (int j = left; j <= right; j++) {
            w += grid.getColumn(j).getFeatWidth();
        }
        return w;
    }

    public int getBlockHeight(AbstractGrid grid) {
        int h = 0;
        for (int i = top; i <= bottom; i++) {
            // Uses the row's pixel height, so each row adds at least 2.
            h += grid.getRow(i).getFeatHeight();
        }
        return h;
    }

    public int getBlockWidthLom(AbstractGrid grid) {
        int w = 0;
        for (int j = left; j <= right; j++) {
            w += grid.getColumn(j).getWidthLom();
        }
        return w;
    }

    public int getBlockHeightLom(AbstractGrid grid) {
        int h = 0;
        for (int i = top; i <= bottom; i++) {
            // Uses the raw lom heights, so rows with height 0 add nothing, unlike getBlockHeight.
            h += grid.getRow(i).getHeightLom();
        }
        return h;
    }

    @Override
    public Object clone() {
        // Builds a new block through create instead of calling super.clone, so no
        // CloneNotSupportedException can arise.
        return create(left, right, top, bottom);
    }
}
