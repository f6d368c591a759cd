package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element;

/**
 * An object made of sub elements (rows, columns, cells).
 */
public interface ICompositeObject {
}
