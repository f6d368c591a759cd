/*
 * Adds and divides when the left operand holds a BigInteger. Float and double right operands
 * switch to primitive arithmetic through Util. BigInteger operands stay exact, and a BigDecimal
 * operand promotes the left value to BigDecimal. Any other type that is not rejected is converted
 * with right.toBigInteger(). Currency, error and object operands are reported as error 64 in both
 * operations.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import kd.bos.dataentity.resource.ResManager;

class VarBigInteger extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // Right type codes of 512 or above take no branch and leave result unchanged.
        if (right.getVt() < 512) {
            switch (right.getVt()) {
                case Variant.VT_CURRENCY:
                case Variant.VT_ERROR:
                case Variant.VT_OBJECT:
                    ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
                    break;
                // The BigInteger is narrowed to float before Util.add runs, so large values lose
                // low digits and values beyond float range become infinite.
                case Variant.VT_FLOAT:
                    Util.add(((BigInteger) left.getValue()).floatValue(),
                            ((Float) right.getValue()).floatValue(), result);
                    break;
                case Variant.VT_DOUBLE:
                    Util.add(((BigInteger) left.getValue()).doubleValue(),
                            ((Double) right.getValue()).doubleValue(), result);
                    break;
                // Exact sum with no overflow; because addition is commutative, adding left to
                // right gives the same value.
                case Variant.VT_BIGINTEGER:
                    result.setObject(((BigInteger) right.getValue()).add((BigInteger) left.getValue()),
                            9);
                    break;
                // new BigDecimal(BigInteger) has scale 0, so the sum keeps the right operand's
                // scale: 5 + 1.25 gives 6.25.
                case Variant.VT_BIGDECIMAL:
                    result.setObject(((BigDecimal) right.getValue())
                            .add(new BigDecimal((BigInteger) left.getValue())),
                            10);
                    break;
                default:
                    result.setObject(((BigInteger) left.getValue()).add(right.toBigInteger()),
                            9);
                    break;
            }
        }
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        if (right.getVt() < 512) {
            switch (right.getVt()) {
                case Variant.VT_CURRENCY:
                case Variant.VT_ERROR:
                case Variant.VT_OBJECT:
                    ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
                    break;
                case Variant.VT_FLOAT:
                    // Both operands are narrowed to float before Util.divide, which loses
                    // precision for large BigInteger values.
                    Util.divide(((BigInteger) left.getValue()).floatValue(),
                            ((Float) right.getValue()).floatValue(), result);
                    break;
                case Variant.VT_DOUBLE:
                    Util.divide(((BigInteger) left.getValue()).doubleValue(),
                            ((Double) right.getValue()).doubleValue(), result);
                    break;
                // BigInteger.divide truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3; a
                // zero divisor makes it throw ArithmeticException.
                case Variant.VT_BIGINTEGER:
                    result.setObject(((BigInteger) left.getValue()).divide((BigInteger) right.getValue()),
                            9);
                    break;
                // As in VarBigDecimal, the DECIMAL64 precision (16) is used as the scale, so the
                // quotient has 16 fraction digits, rounded half up. For example, 1 / 3.0 gives
                // 0.3333333333333333.
                case Variant.VT_BIGDECIMAL:
                    result.setObject(new BigDecimal((BigInteger) left.getValue()).divide(
                            (BigDecimal) right.getValue(), MathContext.DECIMAL64.getPrecision(),
                            BigDecimal.ROUND_HALF_UP),
                            10);
                    break;
                default:
                    // Other right types are turned into BigInteger first, so this quotient is also
                    // a truncated whole number, the same as in the branch above.
                    result.setObject(((BigInteger) left.getValue()).divide(right.toBigInteger()),
                            9);
                    break;
            }
        }
    }

}
