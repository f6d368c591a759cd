package kd.bos.print.api.metedata;

import java.util.HashMap;

import kd.bos.print.api.PrintContext;

/**
 * A template value per language: the keys are locales ("zh_CN", "en_US"), so it is stored as the JSON
 * object {locale: value}. A value given without a locale belongs to the default locale.
 */
public class LocaleValue<T> extends HashMap<String, T> {

    private static final long serialVersionUID = 7362950481172605384L;

    public static final String DEFAULT_LANG = "zh_CN";

    public LocaleValue() {
    }

    public LocaleValue(T value) {
        put(DEFAULT_LANG, value);
    }

    public LocaleValue(String lang, T value) {
        put(lang, value);
    }

    /**
     * The value of the language being printed (else of the request), falling back to the default value.
     */
    public T getLocaleValue() {
        T value = get(PrintContext.get().getLang());
        return value != null ? value : getDefaultValue();
    }

    /**
     * The value of the default locale, else the first value that is set.
     */
    public T getDefaultValue() {
        T value = get(DEFAULT_LANG);
        if (value != null) {
            return value;
        }
        for (T v : values()) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
