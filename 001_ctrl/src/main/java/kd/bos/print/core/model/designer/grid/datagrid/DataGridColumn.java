/*
 * A grid column whose width is fixed as soon as it is constructed.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * 表格专用列，宽度是固定的
 */
public class DataGridColumn extends AbstractColumn {

    public DataGridColumn() {
        setFixedWidth(true);
    }

}
