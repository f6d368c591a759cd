/*
 * Represents a computed grid cell value: an expression object paired with an alias, reported to
 * callers as cell type 11 and drawn as the alias text.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.datagrid.cellvalue;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;
import kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute.AbstractExpr;

public class GridCompute implements ICellValue {
    public static final int CELL_COMPUTE = 11;
    
    private AbstractExpr _expr;
    private String _computeAlias;  // 聚合后属性名
    
    public GridCompute() {
    }

    public AbstractExpr getExpr() {
        return _expr;
    }

    public void setExpr(AbstractExpr expr) {
        this._expr = expr;
    }    

    public String getComputeAlias() {
        return _computeAlias;
    }

    public void setComputeAlias(String computeAlias) {
        _computeAlias = computeAlias;
    }

    public int getCellType() {
        return CELL_COMPUTE;
    }

    /**
     * A cell with no expression counts as invalid, whether or not an alias is set.
     */
    public boolean isInvalid() {
        return (_expr == null);
    }

    /**
     * Returns null when no alias has been set.
     */
    public String getDrawString() {
        return getComputeAlias();
    }
}
