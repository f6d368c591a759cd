/*
 * Adds a byte left operand to right operands of many types and stores the sum in result. The byte
 * is widened to int. BigInteger and BigDecimal right values promote the sum to those types, and
 * strings are parsed as BigDecimal. Types that are not listed report error 64. Division always
 * reports error 128.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

class VarByte extends VarBase {

    private static final String BOS_PRINT_CORE = "bos-print-core";

    private static final String VARIANT_0 = "Variant_0";

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // The byte is widened to int once, and every branch below reuses that value.
        int leftval = ((Byte) left.getValue()).byteValue();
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
                    result.setObject(((BigDecimal) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case Variant.VT_STRING:
                    // The string must be BigDecimal text: "2.5" with a left byte 3 gives 5.5,
                    // while non-numeric text makes the BigDecimal constructor throw
                    // NumberFormatException.
                    result.setObject(new BigDecimal((String) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case Variant.VT_DATE:
                    // A Date contributes its epoch milliseconds, so the byte is added to that
                    // millisecond count.
                    Util.add(leftval, ((Date) right.getValue()).getTime(), result);
                    break;
                case Variant.VT_CALENDAR:
                    Util.add(leftval, right.longValue(), result);
                    break;
                case Variant.VT_VARIANT:
                    // The Variant wrapped inside right is unwrapped, and the addition is redone
                    // against it through left.add.
                    left.add((Variant) right.getValue(), result);
                    break;
                default:
                    ExprErr.goError(64L, ResManager.loadKDString("不支持该数据类型的运算", VARIANT_0, BOS_PRINT_CORE, new Object[0]));
                    break;
            }
        }
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // Any right operand is reported as error 128 with the Variant_1 message, and result is not
        // written.
        ExprErr.goError(128L, ResManager.loadKDString("错误调用", "Variant_1", BOS_PRINT_CORE, new Object[0]));
    }
}
