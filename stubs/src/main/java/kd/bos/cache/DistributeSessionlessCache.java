// Stand-in for the platform's distributed (Redis-like) cache region.
package kd.bos.cache;

import java.util.Map;

public interface DistributeSessionlessCache {

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    void put(String key, Map<String, String> map);

    void put(String key, Map<String, String> map, int timeoutSeconds);

    <T> T get(String key);

    String get(String key, String field);

    Map<String, String> getAll(String key);

    boolean contains(String key);

    void remove(String key);

    void remove(String[] keys);

    void removeType(String key);

    Object eval(String script, String key, java.util.List<String> args);

    void expireAfter(String key, int timeoutSeconds);

    long inc(String key);

    long incrBy(String key, long by);

    long decr(String key);

    /** A value kept under a key of a group (a field of the group's hash). */
    void put(String type, String key, String value, int timeoutSeconds);

    void remove(String type, String key);
}
