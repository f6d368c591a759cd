// Stand-in store behind every cache region: values and hashes in memory, each with an optional time-out,
// and Redis-like counters on numbers kept as strings.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache implements DistributeSessionlessCache {
    private static final Map<String, MemoryCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public static MemoryCache region(String name) {
        return REGIONS.computeIfAbsent(name, k -> new MemoryCache());
    }

    public static void clearAll() {
        // regions stay: classes keep them in static fields
        for (MemoryCache region : REGIONS.values()) {
            region.values.clear();
            region.expiries.clear();
        }
    }

    private Object live(String key) {
        Long until = expiries.get(key);
        if (until != null && until < System.currentTimeMillis()) {
            values.remove(key);
            expiries.remove(key);
        }
        return values.get(key);
    }

    private void store(String key, Object value, int timeoutSeconds) {
        values.put(key, value);
        if (timeoutSeconds > 0) {
            expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        } else {
            expiries.remove(key);
        }
    }

    public void put(String key, String value) {
        store(key, value, -1);
    }

    public void put(String key, String value, int timeoutSeconds) {
        store(key, value, timeoutSeconds);
    }

    public void put(String key, Map<String, String> map) {
        put(key, map, -1);
    }

    public synchronized void put(String key, Map<String, String> map, int timeoutSeconds) {
        Map<String, String> hash = new HashMap<>(getAll(key));
        hash.putAll(map);
        store(key, hash, timeoutSeconds);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) live(key);
    }

    public String get(String key, String field) {
        return getAll(key).get(field);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getAll(String key) {
        Object v = live(key);
        return v instanceof Map ? (Map<String, String>) v : new HashMap<>();
    }

    public boolean contains(String key) {
        return live(key) != null;
    }

    public void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }

    public void remove(String[] keys) {
        for (String key : keys) {
            remove(key);
        }
    }

    public void expireAfter(String key, int timeoutSeconds) {
        if (live(key) != null) {
            expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        }
    }

    public long inc(String key) {
        return incrBy(key, 1);
    }

    public synchronized long incrBy(String key, long by) {
        Object v = live(key);
        long n = (v == null ? 0 : Long.parseLong(v.toString())) + by;
        values.put(key, String.valueOf(n));
        return n;
    }

    public long decr(String key) {
        return incrBy(key, -1);
    }
}
