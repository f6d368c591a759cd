package kd.bos.print.core.ctrl.reportone.r1.print.engine.data;

import java.util.Locale;

/**
 * The languages amounts can be written in. getLocale returns the Locale constants themselves,
 * because the currency functions compare locales by reference.
 */
public enum Language {

    zh_CN(Locale.SIMPLIFIED_CHINESE),
    zh_TW(Locale.TRADITIONAL_CHINESE),
    en_US(Locale.ENGLISH);

    private final Locale locale;

    Language(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Reads a language code such as zh_CN, zh-TW or en; Hong Kong and Macao read as traditional
     * Chinese. Null for a code of any other language.
     */
    public static Language getLanguage(String lang) {
        if (lang == null) {
            return null;
        }
        String code = lang.trim().replace('-', '_').toLowerCase(Locale.ROOT);
        if (code.startsWith("en")) {
            return en_US;
        }
        if (code.startsWith("zh")) {
            boolean traditional = code.endsWith("tw") || code.endsWith("hk") || code.endsWith("mo")
                    || code.contains("hant");
            return traditional ? zh_TW : zh_CN;
        }
        return null;
    }
}
