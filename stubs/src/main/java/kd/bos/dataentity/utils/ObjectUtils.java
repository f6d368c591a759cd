// Stand-in for the platform's object checks.
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** Null, a blank text, "0" as a number key, or an empty array, collection or map. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        } else if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        } else if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        } else if (value instanceof java.util.Collection) {
            return ((java.util.Collection<?>) value).isEmpty();
        } else if (value instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) value).isEmpty();
        } else if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            return isEmpty(((kd.bos.dataentity.entity.DynamicObject) value).getPkValue());
        }
        return value instanceof Number && ((Number) value).longValue() == 0L && !(value instanceof java.math.BigDecimal);
    }
}
