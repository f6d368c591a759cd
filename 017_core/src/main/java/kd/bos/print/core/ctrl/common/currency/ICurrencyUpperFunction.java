package kd.bos.print.core.ctrl.common.currency;

import java.util.Locale;

import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Writes an amount in words of one currency.
 */
public interface ICurrencyUpperFunction {

    /**
     * @param locale one of Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH
     * @param isAddPrefix put the currency name in front where the words do not carry it
     */
    String format(Locale locale, Variant value, boolean isAddPrefix);
}
