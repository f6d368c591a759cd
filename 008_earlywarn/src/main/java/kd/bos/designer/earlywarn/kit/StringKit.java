/*
 * Null-safe string helpers: isBlank treats null, empty and whitespace-only text as blank,
 * toSafeString maps null to an empty string, and equals is true for two nulls.
 */
package kd.bos.designer.earlywarn.kit;

/**
 * 空安全的字符串工具
 */
public class StringKit {

    private StringKit() {
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * null 转为空串，其余取 toString
     */
    public static String toSafeString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
