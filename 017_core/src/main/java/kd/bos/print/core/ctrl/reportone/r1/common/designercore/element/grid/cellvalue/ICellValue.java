package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue;

/**
 * The value a designed grid cell shows; the type code tells the kinds apart.
 */
public interface ICellValue {
    int getCellType();
}
