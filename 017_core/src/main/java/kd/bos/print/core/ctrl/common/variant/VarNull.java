package kd.bos.print.core.ctrl.common.variant;

import kd.bos.dataentity.resource.ResManager;

/**
 * Null adds as zero would: the other operand comes back unchanged.
 */
class VarNull extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        result.setVariant(right);
    }

    /**
     * Variant.divide handles a null dividend itself.
     */
    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(128L, ResManager.loadKDString("错误调用", "Variant_1", "bos-print-core", new Object[0]));
    }
}
