/*
 * A string-keyed map of loose properties with typed reads, where a missing key yields the caller's
 * default and any other value is read through its text.
 */
package kd.bos.print.core.model.widget;

import java.util.HashMap;

/**
 * Extra properties callers attach to a widget or context.
 */
public class ExtPropertyMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * Only the text "true", in any case, reads as true, so a stored "yes" or "1" gives false
     * rather than the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v.toString());
    }

    /**
     * A Number is truncated by intValue, so 2.9 gives 2, and other text is parsed, so non-numeric
     * text throws NumberFormatException.
     */
    public int getInt(String key, int defaultValue) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v == null ? defaultValue : Integer.parseInt(v.toString());
    }
}
