/*
 * Rejects arithmetic when the left value's type is not recognised: add and divide both report
 * error 64 with the Variant_8 message and never write to result.
 */
package kd.bos.print.core.ctrl.common.variant;

import kd.bos.dataentity.resource.ResManager;

class VarObject extends VarBase {

    private static final String NOT_SUPPORT_UNKONOW = "不支持未知数据类型的运算";

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(64L, ResManager.loadKDString(NOT_SUPPORT_UNKONOW, "Variant_8", "bos-print-core", new Object[0]));
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(64L, ResManager.loadKDString(NOT_SUPPORT_UNKONOW, "Variant_8", "bos-print-core", new Object[0]));
    }

}
