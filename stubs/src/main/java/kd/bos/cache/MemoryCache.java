// Stand-in store behind every cache region: values and hashes in memory, each with an optional time-out,
// and Redis-like counters on numbers kept as strings.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache implements kd.bos.cache.redis.RedisSessionlessCache, LocalMemoryCache {
    private static final Map<String, MemoryCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public static MemoryCache region(String name) {
        return REGIONS.computeIfAbsent(name, k -> new MemoryCache());
    }

    /** Empties every region, also those a caller still holds: the cache server lost its data. */
    public static void clearAll() {
        for (MemoryCache region : REGIONS.values()) {
            region.values.clear();
            region.expiries.clear();
        }
    }

    public java.util.Set<String> keys() {
        return new java.util.TreeSet<>(values.keySet());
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

    /** Keeps any value (a row, a list) under a key, as the platform's local caches do. */
    public void putObject(String key, Object value) {
        store(key, value, -1);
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

    /** Removes a key whatever it holds (a value or a hash). */
    public void removeType(String key) {
        remove(key);
    }

    /** The in-memory store runs no server-side scripts. */
    public Object eval(String script, String key, java.util.List<String> args) {
        throw new UnsupportedOperationException("the stand-in cache runs no scripts");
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

    public void put(String key, Object value) {
        putObject(key, value);
    }

    public synchronized void put(String type, String key, String value, int timeoutSeconds) {
        put(type, java.util.Collections.singletonMap(key, value), timeoutSeconds);
    }

    public synchronized void remove(String type, String key) {
        Map<String, String> hash = new HashMap<>(getAll(type));
        hash.remove(key);
        // Redis deletes a hash together with its last field, but here an emptied hash stays
        // stored, so contains(type) still gives true.
        values.put(type, hash);
    }
}
