/*
 * Abstract base for the per-type arithmetic handlers: each subclass implements add and divide for
 * one left-operand type and writes the outcome into the result Variant.
 */
package kd.bos.print.core.ctrl.common.variant;

abstract class VarBase {

    static final String MSG_DESCRIPTION = "不支持该数据类型的运算";

    protected abstract void add(Variant left, Variant right, Variant result)
            throws SyntaxErrorException;

    protected abstract void divide(Variant left, Variant right, Variant result)
            throws SyntaxErrorException;

}
