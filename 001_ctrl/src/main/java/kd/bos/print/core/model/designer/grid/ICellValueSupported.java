package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;

/**
 * 表格中Cell能携带value
 */
public interface ICellValueSupported
{
    /*
     * 获取值对象，如果没有则返回一个默认空对象
     */
    public ICellValue getValue();
    
    /*
     * 设置值对象
     */
    public void setValue(ICellValue value);
}
