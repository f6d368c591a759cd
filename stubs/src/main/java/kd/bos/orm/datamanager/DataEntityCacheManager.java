// Stand-in for the platform's entity row cache: rows of one type kept by a key, in a region of the cache store.
package kd.bos.orm.datamanager;

import kd.bos.cache.MemoryCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostLog;

public class DataEntityCacheManager {
    private final MemoryCache region;
    private final String typeName;

    public DataEntityCacheManager(DynamicObjectType type) {
        this.typeName = type.getName();
        this.region = MemoryCache.region("DataEntityCache_" + typeName);
    }

    public DynamicObject get(Object pk) {
        return region.get(String.valueOf(pk));
    }

    public void put(Object pk, DynamicObject row) {
        region.putObject(String.valueOf(pk), row);
    }

    public void removeByPrimaryKey(Object... pks) {
        for (Object pk : pks) {
            if (region.contains(String.valueOf(pk))) {
                region.remove(String.valueOf(pk));
                HostLog.record("entity cache " + typeName + " dropped " + pk);
            }
        }
    }

    /** The cache of the rows of a table. */
    public DataEntityCacheManager(String tableName) {
        this.typeName = tableName;
        this.region = MemoryCache.region("DataEntityCache_" + tableName);
    }
}
