/*
 * Wraps the distributed cache region coderule. Each type name is a hash and each key is a field
 * within that hash. The type getters expose the four hash names so all callers use the same
 * strings.
 */
package kd.bos.coderule.service.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 编码规则缓存管理: 每类缓存是 coderule 区域里的一个哈希, 键为规则id(加依据)或业务对象id
 */
public class CodeRuleCacheMrg {

    private static final String TYPE_BREAK_NUMBER = "coderule_breaknumber";
    private static final String TYPE_SERIAL_NUMBER = "coderule_serialnumber";
    private static final String TYPE_MAX_SERIAL_NUMBER = "coderule_maxserialnumber";
    private static final String TYPE_ENTITY_CODE_RULES = "coderule_entitycoderules";

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("coderule");
    }

    public static String getType4BreakNumber() {
        return TYPE_BREAK_NUMBER;
    }

    public static String getType4SerialNumber() {
        return TYPE_SERIAL_NUMBER;
    }

    public static String getType4MaxSerialNumber() {
        return TYPE_MAX_SERIAL_NUMBER;
    }

    public static String getType4EntityCodeRules() {
        return TYPE_ENTITY_CODE_RULES;
    }

    public static String get(String type, String key) {
        return cache().get(type, key);
    }

    public static void put(String type, String key, String value) {
        // Stores a single key by passing the cache a one-entry map for the type.
        Map<String, String> map = new HashMap<>(1);
        map.put(key, value);
        cache().put(type, map);
    }

    public static void clearCache(String type, String key) {
        cache().remove(type, key);
    }

    public static void clearCacheWithPrefix(String type, String prefix) {
        // A null prefix removes nothing instead of failing on startsWith.
        if (prefix == null) {
            return;
        }
        // The entries are copied into a local map first, so the loop walks a fixed snapshot while
        // keys are removed one by one. Matching is by plain prefix: prefix id1 removes id1 and
        // id1_x, and also id10.
        Map<String, String> all = new HashMap<>(cache().getAll(type));
        for (String k : all.keySet()) {
            if (k.startsWith(prefix)) {
                cache().remove(type, k);
            }
        }
    }
}
