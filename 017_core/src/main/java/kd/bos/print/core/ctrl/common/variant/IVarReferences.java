package kd.bos.print.core.ctrl.common.variant;

/**
 * A value held elsewhere, such as a cell, read only when the formula needs it.
 */
public interface IVarReferences {

    Variant getValue();
}
