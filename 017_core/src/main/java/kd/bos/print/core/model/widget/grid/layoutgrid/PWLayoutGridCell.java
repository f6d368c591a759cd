package kd.bos.print.core.model.widget.grid.layoutgrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;

/**
 * A layout grid cell.
 */
public class PWLayoutGridCell extends AbstractPWGridCell {
}
