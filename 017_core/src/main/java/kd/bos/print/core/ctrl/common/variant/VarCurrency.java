/*
 * Rejects arithmetic on currency values: add and divide both report error 64 with the Variant_4
 * message, whatever the operands are, and neither writes to result.
 */
package kd.bos.print.core.ctrl.common.variant;

import kd.bos.dataentity.resource.ResManager;

class VarCurrency extends VarBase {

    private static final String NOT_CURRENCY = "不支持Currency数据类型的运算";

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(64L, ResManager.loadKDString(NOT_CURRENCY, "Variant_4", "bos-print-core", new Object[0]));
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(64L, ResManager.loadKDString(NOT_CURRENCY, "Variant_4", "bos-print-core", new Object[0]));
    }

}
