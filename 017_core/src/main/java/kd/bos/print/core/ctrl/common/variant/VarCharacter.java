package kd.bos.print.core.ctrl.common.variant;

import kd.bos.dataentity.resource.ResManager;

/**
 * Two characters join into text; with a number the character counts by its code, as the numeric
 * Var* classes count it.
 */
class VarCharacter extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        char leftval = ((Character) left.getValue()).charValue();
        switch (right.getVt()) {
            case Variant.VT_NULL:
                result.setVariant(left);
                break;
            case Variant.VT_CHARACTER:
                result.setObject(String.valueOf(leftval) + right.getValue(), Variant.VT_STRING);
                break;
            default:
                new Variant((int) leftval).add(right, result);
                break;
        }
    }

    /**
     * Variant.divide handles a character dividend itself.
     */
    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(128L, ResManager.loadKDString("错误调用", "Variant_1", "bos-print-core", new Object[0]));
    }
}
