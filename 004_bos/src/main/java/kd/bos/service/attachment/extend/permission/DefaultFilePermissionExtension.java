package kd.bos.service.attachment.extend.permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormMetadataCache;

/**
 * 默认文件权限扩展：不另加下载限制；上传临时文件时登记其所属实体与应用（TempFileCheckId:<id>），
 * 供临时文件的下载与访问校验（FilePremissionUtil、TempFileExtensionImpl）读取
 */
public class DefaultFilePermissionExtension implements IFilePermissionExtension {
	private static final String TEMPFILE_CHECKID = "TempFileCheckId:";
	private static final int TEMPFILE_TIMEOUT = 2 * 60 * 60;

	@Override
	public PermissionResult checkPermission(FilePermissionParam param) {
		return new PermissionResult(true, "");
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
