package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

class VarShort extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // The short is widened to int before any arithmetic.
        int leftval = ((Short) left.getValue()).shortValue();
        if (right.getVt() < 512) {
            int rightval;
            switch (right.getVt()) {
                case 0:
                    result.setVariant(left);
                    break;
                case 7:
                    Util.add(leftval, ((Character) right.getValue()).charValue(), result);
                    break;
                case 8:
                    rightval = Util.booleanToInt((Boolean) right.getValue());
                    Util.add(leftval, rightval, result);
                    break;
                case 9:
                    result.setObject(((BigInteger) right.getValue()).add(BigInteger.valueOf(leftval)),
                            9);
                    break;
                case 10:
                    result.setObject(((BigDecimal) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                // Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
                case 11:
                    result.setObject(new BigDecimal((String) right.getValue()).add(BigDecimal.valueOf(leftval)),
                            10);
                    break;
                case 13:
                    Util.add(leftval, right.longValue(), result);
                    break;
                // A Date contributes its epoch milliseconds, so the result is a number.
                case 12:
                    Util.add(leftval, ((Date) right.getValue()).getTime(), result);
                    break;
                case 15:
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
