/*
 * Wraps one DistributeSessionlessCache region named "id_generator", fetched once in the static
 * initializer, behind static methods that prefix every key with the account id from the current
 * RequestContext. The prefix is recomputed on every call, so one logical key maps to separate
 * entries per account. Any call made with no account id in the context fails before the cache is
 * touched. Values are strings, string maps or counters, and timeouts pass through in seconds.
 */
package kd.bos.generator.common.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 分布式缓存
 *
 */
public class DistributeCacheUtil  {

    private static DistributeSessionlessCache cache;

    static {
        initCache();
    }

    private static void initCache() {
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("id_generator");
    }

    /**
     * Supplies the per-account key prefix. A null or empty account id raises a RuntimeException
     * with a localized message, so this cache cannot be used outside a request that carries an
     * account.
     */
    private static String getAcctId() {

        // 通过请求上下文获取数据中心id
        String acctId = RequestContext.get().getAccountId();

        // 判断是否为空
        if (acctId == null || acctId.length() == 0) {
            throw new RuntimeException(ResManager.loadKDString("\u5f53\u524d\u6570\u636e\u4e2d\u5fc3\u4e3a\u7a7a.", "SignerCache_0", "bos-mservice-coderule", new Object[0]));
        }
        return acctId;
    }

    /**
     * key自增1
     *
     * @param key
     * @return incr
     */
    public static long incr(String key) {
        // Under account "100", key "abc" becomes "100abc", and the counter for that combined key
        // is incremented.
        return cache.inc(getAcctId() + key);
    }

    public static long incrNum(String key, int num) {
        return cache.incrBy(getAcctId() + key, num);
    }

    /**
     * 往缓存里添加数据
     *
     * @param key
     * @param value
     */
    public static void put(String key, String value) {
       cache.put(getAcctId() + key, value);
    }

    /**
     * 往缓存里添加数据
     *
     * @param key
     * @param value
     * @param timeoutSeconds
     */
    public static void put(String key, String value, int timeoutSeconds) {
        cache.put(getAcctId() + key, value,timeoutSeconds);
    }

    public static String get(String key) {
       return (String)cache.get(getAcctId() + key);
    }

    /**
     * 往缓存里添加键值对集合
     *
     * @param key
     * @param dynamicObject
     * @param mapKeys
     */
    public static void put(String key, DynamicObject dynamicObject, String... mapKeys) {
        // Only the listed field names go into the map, each read as a string from the
        // DynamicObject; naming a field twice just overwrites the same entry.
        Map<String,String> map = new HashMap(mapKeys.length);
        for (String mapKey : mapKeys){
            map.put(mapKey, dynamicObject.getString(mapKey));
        }
        cache.put(getAcctId() + key,map);
    }

    /**
     * 往缓存里添加键值对集合
     *
     * @param key
     * @param map
     */
    public static void put(String key, Map<String, String> map) {
       cache.put(getAcctId() + key,map);
    }

    public static void put(String key, Map<String, String> map, int timeoutSeconds) {
        cache.put(getAcctId() + key, map, timeoutSeconds);
    }

    public static void expireAfter(String key, int expireSeconds) {
        cache.expireAfter(getAcctId() + key, expireSeconds);
    }


    /**
     * 从缓存里拿数据
     *
     * @param key
     * @param mapKey
     */
    public static String get(String key, String mapKey) {
        return (String)cache.get(getAcctId() + key,mapKey);
    }

    /**
     * 从缓存里获取所有的键值对
     *
     * @param key
     */
    public static Map<String, String> getAll(String key) {
        return cache.getAll(getAcctId() + key);
    }


    /**
     * 移除key
     * @param key
     */
    public static void remove(String key) {
        // Removal goes through removeType, which this class uses alike for keys holding plain
        // values, maps or counters.
        cache.removeType(getAcctId() + key);
    }

    public static Object lua(String luaStr, String key, List<String> param) {
        // Hands the script, the prefixed key and the extra parameters to the cache's eval.
        return cache.eval(luaStr, getAcctId() + key ,param);
    }

}
