/*
 * Static helpers that treat null as a value of its own: an empty check, equality where two nulls
 * match, and splitting a separated list of numbers into floats.
 */
package kd.bos.print.core.ctrl.common.util;

/**
 * Null-safe string checks used across the engine.
 */
public class StringUtil {

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null equals only null; a non-null left side compares by String.equals, which gives false for
     * a null right side.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * "1.5,2,3" with separator "," gives {1.5, 2, 3}; blank parts are read as 0.
     */
    public static float[] str2FloatArray(String str, String separator) {
        if (isEmptyString(str)) {
            return new float[0];
        }
        // Quoting makes the separator literal, so "." or "|" split as written; limit -1 keeps
        // trailing empty parts, so "1,2," gives three values, the last one 0.
        String[] parts = str.split(java.util.regex.Pattern.quote(separator), -1);
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            // Non-blank text that is not a number throws NumberFormatException.
            result[i] = p.length() == 0 ? 0 : Float.parseFloat(p);
        }
        return result;
    }
}
