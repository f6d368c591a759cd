// Stand-in for the spreadsheet library's object helper (no published version of the library holds this class):
// whether a value is empty.
package com.alibaba.excel.util;

public class ObjectUtils {

    private ObjectUtils() {
    }

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).isEmpty();
        }
        if (value instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && java.lang.reflect.Array.getLength(value) == 0;
    }
}
