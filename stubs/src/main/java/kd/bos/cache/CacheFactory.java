// Stand-in for the platform's cache factory: regions of the in-memory store.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new MemoryTempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return MemoryCache.region("default");
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return MemoryCache.region(region);
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    /** The process's one cache of a region and group (the settings are the platform's sizes). */
    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String group, CacheConfigInfo info) {
        return MemoryCache.region(region + "/" + group);
    }
}
