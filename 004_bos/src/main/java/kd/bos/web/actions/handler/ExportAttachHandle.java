/*
 * Resolves the file path of an export-log attachment for the current user. The attachId either
 * keys a JSON permission record in the distributed cache or, on a miss, is Base64 text of the form
 * logPkId@logEntityNum. Either way the log record is loaded, only its creator may proceed, and the
 * text after "path=" in its downloadurl goes through dealPath. Requests found in the cache must
 * also pass an entity-permission check when the attachment service turns file permission checking
 * on.
 */
package kd.bos.web.actions.handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.utils.FilePremissionUtil;

/**
 * 处理导出框上传的数据
 * 
 *
 */
public class ExportAttachHandle implements IAttachHandle {

	private static Log log = LogFactory.getLog(ExportAttachHandle.class);

	private DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache();

	@SuppressWarnings("unchecked")
	@Override
	public String handler(HttpServletRequest request) throws KDException, UnsupportedEncodingException {

		String attachId = request.getParameter("attachId");
		log.info("kd.bos.web.actions.handler.ExportAttachHandle.handler---attachId---" + attachId);

		String permissionParamJson = redisCache.get(attachId);
		String appId = "";
		String entityNum = "";
		String logEntityNum = "";
		Object logPkId = "";
		String fileType = "";

		List<Map<String, Object>> refEntityList = new ArrayList<>();

		if (StringUtils.isNotBlank(permissionParamJson)) {
			Map<String, Object> permissionParam = SerializationUtils.fromJsonString(permissionParamJson, Map.class);
			appId = (String) permissionParam.get("appId");
			entityNum = (String) permissionParam.get("entityNum");
			logEntityNum = (String) permissionParam.get("logEntityNum");
			logPkId = permissionParam.get("logPkId");
			// Tags the cached parameters with this handler's permission item before they are
			// handed to hasEntityPermission.
			permissionParam.put("permItem", "4730fc9f000004ae");
			refEntityList.add(permissionParam);
		} else {
			// Example: Base64 of "123@bos_exportlog" decodes and splits into logPkId "123" and
			// logEntityNum "bos_exportlog"; text without '@' leaves arr with one element, so
			// arr[1] throws ArrayIndexOutOfBoundsException.
			attachId = new String(Base64.getDecoder().decode(attachId), "UTF-8");
			String[] arr = attachId.split("@");
			log.info("attachId.split(\"@\") ----------- " + arr[0] + "             " + arr[1]);
			logPkId = arr[0];
			logEntityNum = arr[1];
		}

		// 通过BusinessDataServiceHelper.loadSingle(logPkId,logEntityNum);获取数据
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(logPkId, logEntityNum);
		DynamicObject userObj = (DynamicObject) dynamicObject.get("creator");
		String createId = userObj.getString("id");
		String curUserId = RequestContext.get().getUserId();
		// Only the creator of the log record may fetch its file, whichever branch supplied the
		// key.
		if (!StringUtils.equals(createId, curUserId)) {
			throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!",
					"AttachmentAction_11", "bos-webactions")));
		}

		String downloadurl = dynamicObject.getString("downloadurl");
		// Example: a downloadurl ending in "?path=/a/b.xlsx" yields "/a/b.xlsx"; without "path="
		// the split gives one element and urlTemp[1] throws.
		String[] urlTemp = downloadurl.split("path=");
		String resultPath = urlTemp[1];
		resultPath = dealPath(resultPath);

		// refEntityList is empty exactly when the Base64 branch ran, so those requests are guarded
		// only by the creator check.
		if (refEntityList.size() == 0)
			return resultPath;

		// The service result is compared as text, so anything other than "true" (case-insensitive)
		// skips the entity check.
		boolean checkFilePermission = Boolean.parseBoolean(String
				.valueOf(DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(),
						"checkFilePermission")));
		if (!checkFilePermission)
			return resultPath;// 不校验附件权限

		if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(entityNum)) {
			if (!FilePremissionUtil.hasEntityPermission(refEntityList))
				throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!",
						"AttachmentAction_11", "bos-webactions")));
		} else {
			log.info("kd.bos.web.actions.handler.ExportAttachHandle.handler --- APPId = " + appId + " --- ,entityNum = "
					+ entityNum);
			throw new KDException(new ErrorCode("NO Permission!",
					ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions")));
		}
		return resultPath;
	}
}
