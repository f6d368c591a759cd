// Stand-in for the platform's local cache helper: the "local" region of the in-memory cache.
package kd.bos.form.plugin.utils;

import kd.bos.cache.MemoryCache;

public class LocalCacheUtils {

    public static void remove(String key) {
        MemoryCache.region("local").remove(key);
    }
}
