/*
 * Entries sit in an access-ordered LinkedHashMap behind the instance lock. get checks expiry and
 * refreshes the order, and put replaces any old entry.
 */
package kd.bos.print.api.utils.localcache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small in-process cache: a value lives timeout seconds after it was put, and beyond maxSize values
 * the least recently used goes first.
 */
public class LocalCache<V> {

    private final long timeoutMillis;

    private final Map<String, Entry<V>> entries;

    public LocalCache(int timeoutSeconds, int maxSize) {
        // Multiplying by 1000L in long avoids int overflow: 3,000,000 seconds would overflow as
        // int milliseconds.
        this.timeoutMillis = timeoutSeconds * 1000L;
        // With accessOrder true, each get moves its key to the end, so the eldest entry is the
        // least recently used.
        this.entries = new LinkedHashMap<String, Entry<V>>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Entry<V>> eldest) {
                // Runs after each put and keeps at most maxSize entries; with maxSize 0, the value
                // just put is removed at once.
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(String key) {
        Entry<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // Expired entries are removed only when read; entries that are never read stay until size
        // eviction removes them.
        if (System.currentTimeMillis() > entry.expires) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized void put(String key, V value) {
        // Putting a key again restarts its timeout.
        entries.put(key, new Entry<>(value, System.currentTimeMillis() + timeoutMillis));
    }

    private static class Entry<V> {
        private final V value;
        private final long expires;

        Entry(V value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }
}
