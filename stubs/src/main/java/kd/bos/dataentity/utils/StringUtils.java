// Stand-in for the platform's string helpers: commons-lang3, plus the blank checks on any object.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || isBlank(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
