package kd.bos.print.core.ctrl.common.digitalstyle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the Format for a format string. A Format does not change once read, so one instance per
 * string serves every caller and thread.
 */
public final class Formats {

    private static final Map<String, Format> FORMATS = new ConcurrentHashMap<>();

    private Formats() {
    }

    /**
     * A null or empty string gives the general format.
     */
    public static Format getFormat(String pattern) {
        String key = pattern == null ? "" : pattern;
        return FORMATS.computeIfAbsent(key, Format::new);
    }
}
