package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridColumn;

/**
 * A layout grid column.
 */
public class PWLayoutGridColumn extends AbstractPWGridColumn {
}
