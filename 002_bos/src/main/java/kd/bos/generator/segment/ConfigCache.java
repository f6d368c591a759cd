/*
 * Keeps signer configuration in the distributed cache through one shared instance, prefixing every
 * key with "IDGEN_SIGNER_CONFIG_". Together with DistributeCacheUtil, the stored key becomes the
 * account id, then that prefix, then the key. Maps built from a DynamicObject expire after 1800
 * seconds, and expireAfter restarts that same window. Plain string puts set no timeout.
 */
package kd.bos.generator.segment;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.generator.common.cache.Cache;
import kd.bos.generator.common.cache.DistributeCache;
import kd.bos.generator.constants.RedisConstants;

/**
 * 号段式发号器的配置缓存
 *
 */
public class ConfigCache implements RedisConstants {


	/**
	 * DistributeCache keeps no state, so one instance per ConfigCache is enough.
	 */
	private Cache cache = new DistributeCache();

	private final static int TIMEOUT_SECONDS = 1800;


	private static ConfigCache configCache = new ConfigCache();

	/**
	 * The private constructor leaves getInstance as the only way to reach the cache.
	 */
	private ConfigCache() {
	}

	public static ConfigCache getInstance() {
		return configCache;
	}

	public void put(String key, String value) {
		cache.put("IDGEN_SIGNER_CONFIG_" + key, value);
	}


	public String get(String key) {
		return cache.get("IDGEN_SIGNER_CONFIG_" + key);
	}

	/**
	 * Stores only the named fields of the DynamicObject as strings, with the 1800-second timeout
	 * applied.
	 */
	public void put(String key, DynamicObject dynamicObject, String... mapKeys) {
		Map<String, String> map = new HashMap(mapKeys.length);
		for (String mapKey : mapKeys) {
			map.put(mapKey, dynamicObject.getString(mapKey));
		}
		cache.putMap("IDGEN_SIGNER_CONFIG_" + key, map, TIMEOUT_SECONDS);
	}


	public String getMapValue(String key, String mapKey) {
		return cache.getMapValue("IDGEN_SIGNER_CONFIG_" + key, mapKey);
	}

	public Map<String, String> getAll(String key) {
		return cache.getMap("IDGEN_SIGNER_CONFIG_" + key);
	}

	public void remove(String key) {
		cache.remove("IDGEN_SIGNER_CONFIG_" + key);
	}

	public void expireAfter(String key) {
		cache.expireAfter("IDGEN_SIGNER_CONFIG_" + key, TIMEOUT_SECONDS);
	}


}
