package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid;

/**
 * A detail row, put out once per row of the grid's data source.
 */
public interface PWDetailRow extends AbstractPWDataGridRow {
}
