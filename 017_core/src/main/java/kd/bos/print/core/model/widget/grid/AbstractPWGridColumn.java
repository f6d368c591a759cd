/*
 * Base class for grid column widgets, holding the column width in lom. copy adds the width to the
 * superclass's copy, and subclasses set their own fields after calling it.
 */
package kd.bos.print.core.model.widget.grid;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A grid column: its width in lom.
 */
public abstract class AbstractPWGridColumn extends AbstractPrintWidget {
    private int width;

    @Override
    public IPrintWidget copy() {
        AbstractPWGridColumn col = (AbstractPWGridColumn) super.copy();
        col.width = width;
        return col;
    }

    public int getWidth() {
        return width;
    }

    /**
     * There is no range check, so zero or negative widths are stored as given.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
