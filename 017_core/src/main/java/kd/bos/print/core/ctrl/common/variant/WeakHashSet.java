package kd.bos.print.core.ctrl.common.variant;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Interning set: get returns the element equal to the one asked for, and an element goes away
 * once nothing else holds it.
 */
class WeakHashSet {

    private final WeakHashMap<Object, WeakReference<Object>> map = new WeakHashMap<>();

    void add(Object obj) {
        map.put(obj, new WeakReference<>(obj));
    }

    Object get(Object obj) {
        WeakReference<Object> ref = map.get(obj);
        return ref == null ? null : ref.get();
    }
}
