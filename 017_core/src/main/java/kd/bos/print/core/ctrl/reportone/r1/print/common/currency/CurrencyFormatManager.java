package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.print.core.ctrl.common.currency.FormatHKD;
import kd.bos.print.core.ctrl.common.currency.FormatRMB;
import kd.bos.print.core.ctrl.common.currency.FormatUSD;
import kd.bos.print.core.ctrl.common.currency.ICurrencyUpperFunction;
import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * Amounts in words and currency symbols by currency code (CNY or RMB, USD, HKD).
 */
public final class CurrencyFormatManager {

    private static final CurrencyFormatManager INSTANCE = new CurrencyFormatManager();

    /**
     * A new function per call: the functions keep their format in a field and are not
     * thread-safe.
     */
    private static final Map<String, Supplier<ICurrencyUpperFunction>> FUNCTIONS = Map.of("CNY", FormatRMB::new,
            "RMB", FormatRMB::new, "USD", FormatUSD::new, "HKD", FormatHKD::new);

    /**
     * The symbols printed on Chinese documents; other codes take the JDK's symbol.
     */
    private static final Map<String, String> SYMBOLS = Map.of("CNY", "¥", "RMB", "¥", "USD", "$", "HKD", "HK$");

    private CurrencyFormatManager() {
    }

    public static CurrencyFormatManager shareInstance() {
        return INSTANCE;
    }

    /**
     * Writes the amount in words. An unknown code is written as an RMB amount without a currency
     * name, since its own name is not known.
     *
     * @param showCurrency put the currency name in front (人民币, 港元)
     */
    public String upperFomat(String currencyCode, Locale locale, Variant value, boolean showCurrency) {
        String code = currencyCode == null ? "" : currencyCode.trim().toUpperCase(Locale.ROOT);
        Supplier<ICurrencyUpperFunction> function = FUNCTIONS.get(code);
        boolean prefix = showCurrency && function != null;
        return (function == null ? new FormatRMB() : function.get()).format(toConstant(locale), value, prefix);
    }

    /**
     * The symbol for the code; an empty string for an unknown code.
     */
    public String getSymbol(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        String code = currencyCode.trim().toUpperCase(Locale.ROOT);
        String symbol = SYMBOLS.get(code);
        if (symbol != null) {
            return symbol;
        }
        try {
            return Currency.getInstance(code).getSymbol(Locale.SIMPLIFIED_CHINESE);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The functions accept only the Locale constants, so an equal locale built elsewhere is
     * mapped onto them.
     */
    private static Locale toConstant(Locale locale) {
        if (locale == null) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if ("en".equals(locale.getLanguage())) {
            return Locale.ENGLISH;
        }
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            boolean traditional = "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || "Hant".equals(locale.getScript());
            return traditional ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }
}
