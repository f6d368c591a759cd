/*
 * Issues a random preview id and stores the permission-check parameters behind it in the
 * distributed cache, so a later request bearing only the id can recover them.
 */
package kd.bos.svc.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 附件预览权限用参数缓存
 */
public class PermissionParam {
	
	private static DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	
	/**
	 * 生成随机attachId，
	 * 同时将appId和entityNum存入后台缓存，供后续权限检查用
	 * @param appId 应用标识
	 * @param entityNum 实体标识
	 * @param logEntityNum 子实体标识
	 * @param logPkId 子实体id
	 * @param fileType 预览文件类型
	 * @return attachId 预览文件id
	 */
	public static String genAttacId(String appId,String entityNum,String logEntityNum,Object logPkId,String fileType) {
		// A UUID with its hyphens stripped gives a 32-character hex key. The map below is stored
		// as JSON under that key for 2*60*60 = 7200 seconds, after which the id no longer
		// resolves.
		String attachId = UUID.randomUUID().toString().replace("-", "");
		//appId/entityNum为前端取不到的参数，故需要后台存储配合
		Map<String, Object> permissionParam = new HashMap<>();
		// Every value, including logPkId held as an Object, is serialized together into one JSON
		// string.
		permissionParam.put("appId", appId);
		permissionParam.put("entityNum", entityNum);
		permissionParam.put("logEntityNum", logEntityNum);
		permissionParam.put("logPkId", logPkId);
		permissionParam.put("fileType", fileType);
		//分布式缓存，存入reids，锁时2小时
		redisCache.put(attachId, SerializationUtils.toJsonString(permissionParam), 2*60*60);
		return attachId;
	}

}
