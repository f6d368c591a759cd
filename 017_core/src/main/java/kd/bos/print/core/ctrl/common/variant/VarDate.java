package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

/**
 * A date plus a number is the date that many days later. Variant.add sends here every operand of
 * a lower type code, whichever side it stood on.
 */
class VarDate extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        if (right.isNull()) {
            result.setVariant(left);
            return;
        }
        BigDecimal days = days(right);
        BigDecimal serial = Util.dateToBigDecimal((Date) left.getValue()).add(days);
        result.setObject(Util.addCalendar(serial).getTime(), Variant.VT_DATE);
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
    }

    /**
     * Numbers and numeric text count as days; dates, booleans and other text cannot be added.
     */
    static BigDecimal days(Variant right) throws SyntaxErrorException {
        Variant number = new Variant();
        if ((right.isNumber() || right.isString()) && right.isNumeric(number)) {
            return number.toBigDecimal();
        }
        ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
        return null;
    }
}
