package kd.bos.print.core.ctrl.common.variant;

import kd.bos.dataentity.resource.ResManager;

/**
 * A boolean adds as 1 or 0. Variant.add sends here only operands of a lower type code (null,
 * numbers, characters) or another boolean.
 */
class VarBoolean extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        new Variant(Util.booleanToInt((Boolean) left.getValue())).add(right, result);
    }

    /**
     * Variant.divide handles a boolean dividend itself.
     */
    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(128L, ResManager.loadKDString("错误调用", "Variant_1", "bos-print-core", new Object[0]));
    }
}
