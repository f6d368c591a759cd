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
        // The byte is widened to int, so all integer arithmetic below is done in int or long, not
        // in byte.
        int leftval = ((Byte) left.getValue()).byteValue();
        if (right.getVt() < 512) {
            int rightval;
            switch (right.getVt()) {
                case 0:
                    result.setObject(left.getValue(), left.getVt());
                    break;
                case 7:
                    Util.add(leftval, ((Character) right.getValue()).charValue(), result);
                    break;
                case 8:
                    rightval = Util.booleanToInt((Boolean) right.getValue());
                    Util.add(leftval, rightval, result);
                    break;
                case 9:
                    // Adding a BigInteger or BigDecimal right operand keeps the big type, so the
                    // sum stays exact.
                    result.setObject(((BigInteger) right.getValue()).add(BigInteger.valueOf(leftval)),
                            9);
                    break;
                case 10:
                    result.setObject(((BigDecimal) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                // The right string is parsed as a decimal number. Text that is not numeric makes
                // the BigDecimal constructor throw NumberFormatException.
                case 11:
                    result.setObject(new BigDecimal((String) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                // A Date contributes its epoch milliseconds, so the result is a number, not a
                // Date.
                case 12:
                    Util.add(leftval, ((Date) right.getValue()).getTime(), result);
                    break;
                case 13:
                    Util.add(leftval, right.longValue(), result);
                    break;
                // A nested Variant is unwrapped and the addition dispatched again with the same
                // left operand.
                case 15:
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
        // Division with a byte on the left always raises error 128.
        ExprErr.goError(128L, ResManager.loadKDString("错误调用", "Variant_1", BOS_PRINT_CORE, new Object[0]));
    }
}
