/*
 * Adds an int left operand to right operands of many types and stores the sum in result. Char,
 * boolean, Date and Calendar values go through Util.add. BigInteger and BigDecimal right values
 * keep the sum exact in those types, and strings are parsed as BigDecimal. A null right returns
 * left, a nested Variant is unwrapped, and other types report error 64.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

class VarInteger extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        int leftval = ((Integer) left.getValue()).intValue();
        if (right.getVt() < 512) {
            int rightval;
            switch (right.getVt()) {
                case Variant.VT_CHARACTER:
                    Util.add(leftval, ((Character) right.getValue()).charValue(), result);
                    break;
                case Variant.VT_BOOLEAN:
                    rightval = Util.booleanToInt((Boolean) right.getValue());
                    Util.add(leftval, rightval, result);
                    break;
                case Variant.VT_VARIANT:
                    // The Variant wrapped inside right is unwrapped, and the addition is redone
                    // against it through left.add.
                    left.add((Variant) right.getValue(), result);
                    break;
                case Variant.VT_NULL:
                    result.setVariant(left);
                    break;
                case Variant.VT_BIGDECIMAL:
                    // BigDecimal.valueOf of the int has scale 0, so the sum keeps the right
                    // operand's scale: 3 + 1.50 gives 4.50.
                    result.setObject(((BigDecimal) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case Variant.VT_STRING:
                    // The string must be BigDecimal text; non-numeric text makes the constructor
                    // throw NumberFormatException.
                    result.setObject(new BigDecimal((String) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case Variant.VT_BIGINTEGER:
                    // Promoting to BigInteger keeps the sum exact past the int range:
                    // Integer.MAX_VALUE plus 1 gives 2147483648.
                    result.setObject(((BigInteger) right.getValue()).add(BigInteger.valueOf(leftval)),
                            9);
                    break;
                case Variant.VT_CALENDAR:
                    // The calendar is read through right.longValue() and added as a long.
                    Util.add(leftval, right.longValue(), result);
                    break;
                case Variant.VT_DATE:
                    Util.add(leftval, ((Date) right.getValue()).getTime(), result);
                    break;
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
