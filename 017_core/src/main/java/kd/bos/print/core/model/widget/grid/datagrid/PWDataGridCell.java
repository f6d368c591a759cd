package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;

/**
 * A data grid cell.
 */
public class PWDataGridCell extends AbstractPWGridCell {
}
