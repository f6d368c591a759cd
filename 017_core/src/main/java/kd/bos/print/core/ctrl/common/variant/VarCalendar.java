/*
 * Adds days to a Calendar operand by turning it into a serial day number, adding, and turning the
 * sum back into a new Calendar; division is refused.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.util.Calendar;

import kd.bos.dataentity.resource.ResManager;

/**
 * Like VarDate, but the result stays a Calendar.
 */
class VarCalendar extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        // A null addend gives back the left operand unchanged.
        if (right.isNull()) {
            result.setVariant(left);
            return;
        }
        // Noon on the base date is serial 0.5; adding 1 gives 1.5, noon on 1899-12-31. A
        // non-numeric addend raises error 64.
        BigDecimal serial = Util.calendarToBigDecimal((Calendar) left.getValue()).add(VarDate.days(right));
        result.setObject(Util.addCalendar(serial), Variant.VT_CALENDAR);
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ExprErr.goError(64L, ResManager.loadKDString(MSG_DESCRIPTION, "Variant_0", "bos-print-core", new Object[0]));
    }
}
