/*
 * Holds a grid row's cells together with its height in lom and two flags. The constructor fills
 * the row with the requested number of cells from the subclass's factory. Only classes in this
 * package can append further cells, as AbstractGrid.addColumn does.
 */
package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * A designed grid row: one cell per column, made by the grid's factory.
 */
public abstract class AbstractRow extends AbstractElement {
    private final List<AbstractCell> cells = new ArrayList<>();
    private int heightLom;
    private boolean fixedHeight;
    private boolean extRow;

    public AbstractRow(int cellCount) {
        // getGridsFactory runs here, before any subclass constructor body, so a subclass must not
        // make it depend on its own instance fields.
        for (int i = 0; i < cellCount; i++) {
            cells.add(getGridsFactory().createCell());
        }
    }

    protected abstract IGridsFactory getGridsFactory();

    public abstract String getTypePrompt();

    public String getIdPrefix() {
        return "row";
    }

    public AbstractCell getCell(int index) {
        // Any index below 0 or at or past the cell count gives null instead of an exception.
        return index < 0 || index >= cells.size() ? null : cells.get(index);
    }

    public int getCellCount() {
        return cells.size();
    }

    /**
     * Package-private, so only the grid can grow a row, and each row gets one cell per new column.
     */
    void addCell(AbstractCell cell) {
        cells.add(cell);
    }

    public int getHeightLom() {
        return heightLom;
    }

    public void setHeightLom(int heightLom) {
        this.heightLom = heightLom;
    }

    /**
     * Height in pixels, never below 2.
     */
    public int getFeatHeight() {
        int h = Util.lom2Pixel(heightLom);
        // Heights that convert to 0 or 1 pixel come out as 2, so a row whose heightLom was never
        // set still gets a drawn height. MergeBlock.getBlockHeight sums these values.
        return h < 2 ? 2 : h;
    }

    public void setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setExtRow(boolean extRow) {
        this.extRow = extRow;
    }
}
