// Stand-in for the platform's in-process cache of a region and group (kd.bos.cache.MemoryCache).
package kd.bos.cache;

public interface LocalMemoryCache {

    <T> T get(String key);

    void put(String key, Object value);

    void remove(String key);
}
