// Stand-in for the platform's multi-language text: one text per locale, the current locale's shown.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().name());
        return v != null ? v : get("zh_CN");
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }

    /** The texts of a map of locale to text. */
    public static LocaleString fromMap(java.util.Map<String, String> texts) {
        LocaleString value = new LocaleString();
        if (texts != null) {
            value.putAll(texts);
        }
        return value;
    }
}
