/*
 * Null-safe emptiness checks: a null array or collection counts as empty, as does one with no
 * elements.
 */
package kd.bos.designer.earlywarn.kit;

import java.util.Collection;

/**
 * 空安全的集合工具
 */
public class CollectionKit {

    private CollectionKit() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
