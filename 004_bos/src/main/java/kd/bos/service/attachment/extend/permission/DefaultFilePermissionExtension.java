package kd.bos.service.attachment.extend.permission;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.web.actions.utils.FilePremissionUtil;

/**
 * 默认文件权限扩展：下载按请求所指的表单、应用与文件校验用户权限；上传临时文件时登记其所属实体与应用（TempFileCheckId:<id>），
 * 供临时文件的下载与访问校验（FilePremissionUtil、TempFileExtensionImpl）读取
 */
public class DefaultFilePermissionExtension implements IFilePermissionExtension {
	private static final String TEMPFILE_CHECKID = "TempFileCheckId:";
	private static final int TEMPFILE_TIMEOUT = 2 * 60 * 60;

	/**
	 * A file is decided by the project's own path check: the form and app the request names, else the bills the file
	 * is attached to, against the user's rights. A request naming an attachment id was refused by that id's handler
	 * before it reached here; a path beside the id does not undo that.
	 */
	@Override
	public PermissionResult checkPermission(FilePermissionParam param) {
		if (StringUtils.isBlank(param.getPath()) || param.getRequest() != null
				&& StringUtils.isNotBlank(param.getRequest().getParameter("attachId"))) {
			return new PermissionResult(false, ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions"));
		}
		Map<String, Object> file = new HashMap<>(3);
		file.put("path", param.getPath());
		file.put("appId", param.getAppId());
		file.put("fId", param.getFId());
		try {
			FilePremissionUtil.checkFilePremission(file);
			return new PermissionResult(true, "");
		} catch (KDException | UnsupportedEncodingException e) {
			return new PermissionResult(false, e.getMessage());
		}
	}

	@Override
	public void dealPermissionParam(List<FilePermissionParam> params) {
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		for (FilePermissionParam param : params) {
			if (param.getFileType() != FileTypeEnum.TEMPFILE || StringUtils.isBlank(param.getFId())
					|| !param.getPath().contains("id=")) {
				continue;
			}
			String id = StringUtils.substringBefore(StringUtils.substringAfter(param.getPath(), "id="), "&");
			Map<String, Object> ref = new HashMap<>(2);
			ref.put("entityNum", FormMetadataCache.getFormConfig(param.getFId()).getEntityTypeId());
			ref.put("appId", param.getAppId());
			cache.put(TEMPFILE_CHECKID + id, SerializationUtils.toJsonString(ref), TEMPFILE_TIMEOUT);
		}
	}
}
