/*
 * Adds a short left operand to right operands of many types and stores the sum in result. The
 * short is widened to int. BigInteger and BigDecimal right values keep the sum exact in those
 * types, and strings are parsed as BigDecimal. A null right returns left, a nested Variant is
 * unwrapped, and other types report error 64.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

class VarShort extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // The short is widened to int once, and every branch below reuses that value.
        int leftval = ((Short) left.getValue()).shortValue();
        if (right.getVt() < 512) {
            int rightval;
            switch (right.getVt()) {
                case Variant.VT_NULL:
                    // A null right operand leaves the sum equal to left, so left is copied into
                    // result.
                    result.setVariant(left);
                    break;
                case Variant.VT_CHARACTER:
                    Util.add(leftval, ((Character) right.getValue()).charValue(), result);
                    break;
                case Variant.VT_BOOLEAN:
                    rightval = Util.booleanToInt((Boolean) right.getValue());
                    Util.add(leftval, rightval, result);
                    break;
                case Variant.VT_BIGINTEGER:
                    result.setObject(((BigInteger) right.getValue()).add(BigInteger.valueOf(leftval)),
                            9);
                    break;
                case Variant.VT_BIGDECIMAL:
                    // BigDecimal.valueOf of the int has scale 0, so the sum keeps the right
                    // operand's scale: 7 + 0.25 gives 7.25.
                    result.setObject(((BigDecimal) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case Variant.VT_STRING:
                    // The string must be BigDecimal text; non-numeric text makes the constructor
                    // throw NumberFormatException.
                    result.setObject(new BigDecimal((String) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case Variant.VT_CALENDAR:
                    Util.add(leftval, right.longValue(), result);
                    break;
                case Variant.VT_DATE:
                    // The short is added to the Date's epoch milliseconds.
                    Util.add(leftval, ((Date) right.getValue()).getTime(), result);
                    break;
                case Variant.VT_VARIANT:
                    // The Variant wrapped inside right is unwrapped, and the addition is redone
                    // against it through left.add.
                    left.add((Variant) right.getValue(), result);
                    break;
                // Types 5 and 6 are not listed, so they also end here with error 64.
                default:
                    ExprErr.goError(64L, ResManager.loadKDString("不支持该数据类型的运算", "Variant_0", "bos-print-core", new Object[0]));
                    break;
            }
        }
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {

    }

}
