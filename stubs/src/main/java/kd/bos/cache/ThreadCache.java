// Stand-in for the platform's per-thread cache: values kept for the current thread.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key, CacheLoader<?> loader) {
        return VALUES.get().computeIfAbsent(key, k -> loader.load());
    }
}
