package kd.bos.print.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps of style properties.
 */
public class MapUtils {

    /**
     * A new map of both; where both hold a key, the second one's value wins. Null maps count as
     * empty.
     */
    public static <K, V> Map<K, V> combineMap2One(Map<K, V> first, Map<K, V> second) {
        Map<K, V> result = new HashMap<>();
        if (first != null) {
            result.putAll(first);
        }
        if (second != null) {
            result.putAll(second);
        }
        return result;
    }
}
