/*
 * Resolves the file path of an import-log attachment for the current user, choosing between the
 * error file and the source file. The attachId either keys a cached JSON permission record or is
 * Base64 text of logPkId@logEntityNum with an optional third fileType part. The log record is
 * loaded, only its creator may proceed, and the path is read from the JSON kept in its data field.
 * Requests found in the cache must also pass an entity-permission check when file permission
 * checking is on.
 */
package kd.bos.web.actions.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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
 * 处理导入框上传的数据
 * 
 *
 */
public class ImportAttachHandle implements IAttachHandle {

	private static Log log = LogFactory.getLog(ImportAttachHandle.class);

	private DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache();

	@SuppressWarnings("unchecked")
	@Override
	public String handler(HttpServletRequest request) throws KDException, UnsupportedEncodingException {

		String attachId = request.getParameter("attachId");
		log.info("kd.bos.web.actions.handler.ImportAttachHandle.handler---attachId---" + attachId);
		String permissionParamJson = redisCache.get(attachId);

		String appId = "";
		String entityNum = "";
		String logEntityNum = "";
		Object logPkId = "";
		// Stays errFile unless the cache record or the third Base64 part names another type.
		String fileType = "errFile";

		List<Map<String, Object>> refEntityList = new ArrayList<>();

		if (StringUtils.isNotBlank(permissionParamJson)) {
			Map<String, Object> permissionParam = SerializationUtils.fromJsonString(permissionParamJson, Map.class);
			appId = (String) permissionParam.get("appId");
			entityNum = (String) permissionParam.get("entityNum");
			logEntityNum = (String) permissionParam.get("logEntityNum");
			logPkId = permissionParam.get("logPkId");
			// A blank or absent fileType in the cache record keeps the errFile default.
			if (StringUtils.isNotBlank((String) permissionParam.get("fileType")))
				fileType = (String) permissionParam.get("fileType");
			// Tags the cached parameters with this handler's permission item, which differs from
			// the export handler's, before hasEntityPermission sees them.
			permissionParam.put("permItem", "4730fc9f000003ae");
			refEntityList.add(permissionParam);
		} else {
			attachId = new String(Base64.getDecoder().decode(attachId), "UTF-8");
			String[] arr = attachId.split("@");
			log.info("attachId.split(\"@\") ----------- " + arr[0] + " ------------ " + arr[1]);
			logPkId = arr[0];
			logEntityNum = arr[1];
			// Example: "9@bos_importlog@srcFile" gives fileType srcFile, while "9@bos_importlog"
			// keeps errFile.
			fileType = arr.length == 3 ? arr[2] : "errFile";
		}

		// 通过BusinessDataServiceHelper.loadSingle(logPkId,logEntityNum);获取数据
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(logPkId, logEntityNum);
		DynamicObject userObj = (DynamicObject) dynamicObject.get("creator");
		String createId = userObj.getString("id");
		String curUserId = RequestContext.get().getUserId();
		// Only the creator of the log record may fetch its files, whichever branch supplied the
		// key.
		if (!StringUtils.equals(createId, curUserId)) {
			throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!",
					"AttachmentAction_11", "bos-webactions")));
		}

		String jsonData = dynamicObject.getString("data");
		JSONObject data = JSON.parseObject(jsonData);
		// data is read as JSON with an info object whose values are JSON objects carrying errFile
		// and srcFile entries.
		JSONObject info = data.getJSONObject("info");

		String path = "";
		// Each entry overwrites path, so the last entry in iteration order decides the result; an
		// empty info leaves path as the empty string.
		for (Map.Entry<String, Object> entry : info.entrySet()) {
			JSONObject jsonObject = JSONObject.parseObject(entry.getValue().toString());
			String errFile = jsonObject.getString("errFile");
			// srcFile is used as stored, whereas errFile is a URL whose part after "path=" is
			// kept, so "...?path=/x/err.xlsx" gives "/x/err.xlsx".
			if ("srcFile".equalsIgnoreCase(fileType)) {
				path = jsonObject.getString("srcFile");
			} else {
				String[] urlTemp = errFile.split("path=");
				path = urlTemp[1];
			}
		}

		String resultPath = path;
		resultPath = dealPath(resultPath);

		// Empty only after the Base64 branch, where the creator check is the sole guard.
		if (refEntityList.size() == 0)
			return resultPath;

		// Any service result other than the text "true" (case-insensitive) returns the path
		// without the entity check.
		boolean checkFilePermission = Boolean.parseBoolean(String
				.valueOf(DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(),
						"checkFilePermission")));
		if (!checkFilePermission)
			return resultPath;// 不校验附件权限

		// With checking on, a blank appId or entityNum is refused just like a failed entity
		// permission.
		if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(entityNum)) {
			if (!FilePremissionUtil.hasEntityPermission(refEntityList))
				throw new KDException(new ErrorCode("NO Permission!", ResManager.loadKDString("无访问权限!",
						"AttachmentAction_11", "bos-webactions")));
		} else {
			log.info("kd.bos.web.actions.handler.ImportAttachHandle.handler --- APPId = " + appId + " --- ,entityNum = "
					+ entityNum);
			throw new KDException(new ErrorCode("NO Permission!",
					ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions")));
		}
		return resultPath;
	}
}
