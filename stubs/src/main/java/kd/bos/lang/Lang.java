// Stand-in for the platform's language enum.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The language of a name ("zh_CN", "en_US"); null for none. */
    public static Lang from(String name) {
        return name == null ? null : valueOf(name);
    }

    /** The language of the current request. */
    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }

    public java.util.Locale getLocale() {
        return java.util.Locale.forLanguageTag(name().replace('_', '-'));
    }
}
