/*
 * Chooses the attachment handler for a download request by log entity number, falling back to the
 * default handler. The three handlers are built once in the static map, so every call with the
 * same key gets the same shared instance.
 */
package kd.bos.web.actions.handler;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class HandleFactory {
	
	private final static String DEFAULT = "DEFAULT";

	private static Map<String, IAttachHandle> SERVICE_MAP = new HashMap<>();

	private static DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache();
	
	static{
		SERVICE_MAP.put("bos_exportlog", new ExportAttachHandle());
		SERVICE_MAP.put("bos_importlog", new ImportAttachHandle());
        SERVICE_MAP.put(DEFAULT, new DafaultAttachHandle());
	}
	

	public static IAttachHandle getHandle(HttpServletRequest request) throws KDException, UnsupportedEncodingException {
		String attachId = request.getParameter("attachId");
		String serviceKey = DEFAULT;
		// Without an attachId the default handler is returned.
		if (StringUtils.isNotBlank(attachId)) {
			String permissionParamJson = redisCache.get(attachId);
			if (StringUtils.isNotBlank(permissionParamJson)) {
				Map<String, Object> permissionParam = SerializationUtils.fromJsonString(permissionParamJson, Map.class);
				// A missing logEntityNum gives null, which the containsKey check below turns into
				// DEFAULT.
				serviceKey = (String) permissionParam.get("logEntityNum");
			} else {
				// Example: Base64 of "123@bos_importlog@srcFile" splits into three parts and
				// selects bos_importlog; one part or four parts raise the illegal-parameter error
				// instead.
				attachId = new String(Base64.getDecoder().decode(attachId), "UTF-8");
				String[] arr = attachId.split("@");
				if(arr.length == 2 || arr.length == 3)
				serviceKey = arr[1];
				else
				throw new KDException(new ErrorCode("parameter is illegal",ResManager.loadKDString("参数不合法！",
						"AttachmentAction_12", "bos-webactions")));
			}
		}
		// Unknown entity numbers, such as a second part naming no registered log, fall back to the
		// default handler.
		if(!SERVICE_MAP.containsKey(serviceKey))
			serviceKey = DEFAULT;
		return SERVICE_MAP.get(serviceKey);
		
	}

}
