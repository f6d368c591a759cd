// Stand-in for the platform's app cache: one in-memory region per app.
package kd.bos.entity.cache;

import kd.bos.cache.MemoryCache;

public class AppCache {

    public static IAppCache get(String appId) {
        MemoryCache region = MemoryCache.region("app_" + appId);
        return new IAppCache() {
            public <T> T get(String key, Class<T> type) {
                return type.cast(region.get(key));
            }

            public void put(String key, Object value) {
                region.putObject(key, value);
            }

            public void remove(String key) {
                region.remove(key);
            }
        };
    }
}
