/*
 * Adds and divides when the left operand holds a BigDecimal. The branch is chosen by the right
 * operand's type code, and the outcome is stored in result. Currency, error and object operands on
 * the right are reported as error 64 with the shared message. Other types are converted through
 * right.toBigDecimal() and combined exactly.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.dataentity.resource.ResManager;

class VarBigDecimal extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // Right type codes of 512 or above match no branch and leave result unchanged; below that,
        // the switch narrows the code to byte, so for example 266 matches as 10.
        if (right.getVt() < 512) {
            switch ((byte) right.getVt()) {
                case Variant.VT_STRING:
                    Variant vleft = new Variant();
                    Variant vright = new Variant();
                    // isNumeric fills vleft and vright with numeric forms. When both sides accept,
                    // the sum is computed on those forms; otherwise left's toString text is joined
                    // with the right string.
                    if (left.isNumeric(vleft) && right.isNumeric(vright))
                        result.setVariant(vleft.add(vright));
                    else
                        result.setObject(left.toString().concat((String) right.getValue()),
                                11);
                    break;
                case Variant.VT_CURRENCY:
                case Variant.VT_ERROR:
                case Variant.VT_OBJECT:
                    ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
                    break;
                default:
                    result.setObject(
                            ((BigDecimal) left.getValue()).add(right.toBigDecimal()),
                            10);
                    break;
            }
        }
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        if (right.getVt() < 512) {
            switch ((byte) right.getVt()) {
                case Variant.VT_CURRENCY:
                case Variant.VT_ERROR:
                case Variant.VT_OBJECT:
                    ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
                    break;
                default:
                    BigDecimal r = right.toBigDecimal();

                    // A zero divisor, such as 0.00 whose signum is 0, is reported as error 2
                    // before the division is reached.
                    if (r.signum() == 0) {
                        ExprErr.goError(2L, null);
                    }

                    BigDecimal dividend = (BigDecimal) left.getValue();
                    BigDecimal divisor = right.toBigDecimal();
                    // The scale is the DECIMAL64 precision, so the quotient has 16 fraction digits
                    // rounded half up: 2 / 3 gives 0.6666666666666667 and 1 / 8 gives
                    // 0.1250000000000000.
                    result.setObject(dividend.divide(divisor, MathContext.DECIMAL64.getPrecision(),
                            BigDecimal.ROUND_HALF_UP), Variant.VT_BIGDECIMAL);
                    break;
            }
        }
    }

}
