/*
 * Implements the cache contract by passing each call unchanged to the static DistributeCacheUtil
 * methods. As a result, every key ends up prefixed with the current request's account id and
 * stored in the shared "id_generator" distributed cache. The class keeps no state of its own, so
 * any instance behaves the same as any other.
 */
package kd.bos.generator.common.cache;

import java.util.Map;

public class DistributeCache  implements Cache {
    @Override
    public void remove(String key) {
        DistributeCacheUtil.remove(key);
    }

    @Override
    public void put(String key, String value) {
        DistributeCacheUtil.put(key, value);
    }

    @Override
    public void put(String key, String value, int timeoutSeconds) {
        DistributeCacheUtil.put(key, value, timeoutSeconds);
    }

    @Override
    public String get(String key) {
       return DistributeCacheUtil.get(key);
    }

    @Override
    public void putMap(String key, Map<String, String> map) {
        DistributeCacheUtil.put(key, map);
    }

    @Override
    public void putMap(String key, Map<String, String> map, int timeoutSeconds) {
        DistributeCacheUtil.put(key,map,timeoutSeconds);
    }

    @Override
    public String getMapValue(String key, String mapKey) {
        return DistributeCacheUtil.get(key, mapKey);
    }

    @Override
    public Map<String, String> getMap(String key) {
        return DistributeCacheUtil.getAll(key);
    }

    @Override
    public long incr(String key) {
       return DistributeCacheUtil.incr(key);
    }

    @Override
    public long incrStep(String key, int step) {
        // The step-based increment maps onto incrNum, which uses the cache's incrBy rather than
        // the single-step inc.
        return DistributeCacheUtil.incrNum(key ,step);
    }


    @Override
    public void expireAfter(String key, int timeoutSeconds) {
        DistributeCacheUtil.expireAfter(key, timeoutSeconds);
    }
}
