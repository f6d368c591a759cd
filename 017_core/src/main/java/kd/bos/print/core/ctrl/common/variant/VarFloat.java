/*
 * Adds a float left operand to right operands of many types and stores the sum in result. Char,
 * boolean, BigInteger, Date and Calendar values go through Util.add. BigDecimal values and numeric
 * strings give an exact BigDecimal sum built from the float's decimal text. A null right returns
 * left, a nested Variant is unwrapped, and other types report error 64.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

class VarFloat extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // The float value is read once here, and every branch below reuses it.
        float leftval = ((Float) left.getValue()).floatValue();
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
                case Variant.VT_BIGINTEGER:
                    // The BigInteger is narrowed to double and then summed with the float left
                    // value.
                    Util.add(leftval, ((BigInteger) right.getValue()).doubleValue(), result);
                    break;
                case Variant.VT_DATE:
                    Util.add(leftval, ((Date) right.getValue()).getTime(), result);
                    break;
                case Variant.VT_BIGDECIMAL:
                    // Float.toString gives short decimal text, so 0.1f enters as 0.1 instead of
                    // its binary value 0.100000001490116119384765625; 0.1f plus a BigDecimal 2.5
                    // gives 2.6.
                    result.setObject(((BigDecimal) right.getValue()).add(new BigDecimal(Float.toString(leftval))),
                            10);
                    break;
                case Variant.VT_STRING:
                    result.setObject(new BigDecimal((String) right.getValue()).add(new BigDecimal(Float.toString(leftval))),
                            10);
                    break;
                case Variant.VT_CALENDAR:
                    // A calendar is read through right.floatValue() and summed as a float.
                    Util.add(leftval, right.floatValue(), result);
                    break;
                case Variant.VT_VARIANT:
                    left.add((Variant) right.getValue(), result);
                    break;
                case Variant.VT_NULL:
                    result.setVariant(left);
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
