/*
 * Extends the data grid group, keyed by the group field passed to the constructor, with one
 * page-division flag that starts false and changes only through its setter.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.datagrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group.R1DataGridGroup;

public class R1PrintGroup extends R1DataGridGroup{
    public R1PrintGroup(String groupField){
        super(groupField);
    }
    
    private boolean _isDividePageWhenDifferGroup = false;
    
    public boolean isDividePageWhenDifferGroup() {
        return _isDividePageWhenDifferGroup;
    }

    public void setDividePageWhenDifferGroup(boolean dividePageWhenDifferGroup) {
        this._isDividePageWhenDifferGroup = dividePageWhenDifferGroup;
    }
}
