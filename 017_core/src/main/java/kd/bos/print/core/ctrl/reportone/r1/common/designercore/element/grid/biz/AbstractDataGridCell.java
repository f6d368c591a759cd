package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;
import kd.bos.print.core.model.designer.grid.AbstractCell;

/**
 * A designed data grid cell; a statistic cell names its statistic (sum, avg, max, min, count,
 * pageSum).
 */
public abstract class AbstractDataGridCell extends AbstractCell {
    private String statType;
    private ICellValue value;

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }

    public ICellValue getValue() {
        return value;
    }

    public void setValue(ICellValue value) {
        this.value = value;
    }
}
