/*
 * Handles a string left operand. add and divide first call isNumeric on each side, and if both
 * accept, they compute on the numeric forms written into vleft and vright. Otherwise add
 * concatenates text and divide reports error 64.
 */
package kd.bos.print.core.ctrl.common.variant;

import kd.bos.dataentity.resource.ResManager;

class VarString extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        Variant vleft = new Variant();
        Variant vright = new Variant();
        // Arithmetic is used only when both sides accept isNumeric. Otherwise the left text is
        // joined with the right string itself or with right's toString form, so "ab" and "c" give
        // "abc".
        if (left.isNumeric(vleft) && right.isNumeric(vright))
            result.setVariant(vleft.add(vright));
        else if (right.getVt() == Variant.VT_STRING)
            result.setObject(((String) left.getValue()).concat((String) right.getValue()), Variant.VT_STRING);
        else
            result.setObject(((String) left.getValue()).concat(right.toString()), Variant.VT_STRING);
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        Variant vleft = new Variant();
        Variant vright = new Variant();
        // Both sides must convert to numbers; a single non-numeric side is enough to report error
        // 64.
        if (left.isNumeric(vleft) && right.isNumeric(vright)) {
            result.setVariant(vleft.divide(vright));
        } else {
            ExprErr.goError(64L, ResManager.loadKDString("不支持该数据类型的运算", "Variant_0", "bos-print-core", new Object[0]));
        }
    }

}
