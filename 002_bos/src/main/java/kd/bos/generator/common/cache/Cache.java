/*
 * Declares a string key-value cache contract: plain values, string maps stored under one key,
 * counters that step by one or by a given amount, timeouts in seconds, and removal.
 */
package kd.bos.generator.common.cache;

import java.util.Map;

public interface Cache {
    void remove(String key);

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    String get(String key);

    void putMap(String key, Map<String, String> map);

    void putMap(String key, Map<String, String> map, int timeoutSeconds);


    String getMapValue(String key, String mapKey);

    Map<String, String> getMap(String key);

    long incr(String key);

    long incrStep(String key, int step);

    void expireAfter(String key, int timeoutSeconds);
}
