package com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.datagrid;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.AbstractColumn;

/**
 * 表格专用列，宽度是固定的
 */
public class DataGridColumn extends AbstractColumn {

    public DataGridColumn() {
        // Every grid column is fixed width from construction.
        setFixedWidth(true);
    }

}
