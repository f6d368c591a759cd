/*
 * Answers the attachment service's queries. Settings come from public system parameters and the
 * on/off switches from JVM system properties. Attachment info comes from the bd_attachment or
 * bos_attachment entity, and the preview watermark from WaterMarkCache.
 */
package kd.bos.service.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.web.DispatchServiceHelper;

/**
 * 附件服务：附件参数、权限与路径加密开关、附件信息与预览水印
 */
public class AttachmentServiceImpl implements IAttachmentService {
	/**
	 * 附件服务器参数中禁止上传的文件类型（逗号分隔）与允许上传的类型白名单
	 */
	@Override
	public Map<String, Object> getAttSetting() {
		Map<String, Object> setting = new HashMap<>(2);
		// Each entry becomes a list of types; a blank or missing parameter gives an empty list,
		// never null.
		setting.put("forbidfiletype", splitTypes(loadParameter("forbidfiletype")));
		setting.put("whitelist", splitTypes(loadParameter("whitelist")));
		return setting;
	}

	private Object loadParameter(String key) {
		// Calls the BOS SystemParamService by name, so the value may be any object; splitTypes
		// works on its toString.
		return DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache", new Object[] { key });
	}

	private List<String> splitTypes(Object value) {
		List<String> types = new ArrayList<>();
		if (StringUtils.isNotBlank(value)) {
			// Example: " .exe, bat,,.js" gives [exe, bat, js]. Items are trimmed, blank items are
			// dropped, and one leading dot is removed.
			for (String type : value.toString().split(",")) {
				if (StringUtils.isNotBlank(type)) {
					types.add(StringUtils.removeStart(type.trim(), "."));
				}
			}
		}
		return types;
	}

	@Override
	public boolean checkFilePermission() {
		// Boolean.getBoolean is true only when the JVM property is set to "true", ignoring case,
		// and an unset property gives false. The three switches below work the same way.
		return Boolean.getBoolean("attachment.checkFilePermission");
	}

	@Override
	public boolean isEncrptyPath() {
		return Boolean.getBoolean("attachment.encryptPath");
	}

	@Override
	public boolean isImageEncrptyPath() {
		return Boolean.getBoolean("image.encryptPath");
	}

	@Override
	public boolean checkTempFilePermission() {
		return Boolean.getBoolean("tempfile.checkPermission");
	}

	/**
	 * 附件面板的附件取 bos_attachment，附件字段的附件取 bd_attachment；返回真实路径与文件名
	 */
	@Override
	public Map<String, Object> getAttachmentInfoById(AttachmentType type, String id) {
		Map<String, Object> info = new HashMap<>(2);
		DynamicObject attachment;
		if (type == AttachmentType.attachmentfield) {
			// Attachment field ids must be numeric; a non-numeric id makes Long.valueOf throw
			// NumberFormatException.
			attachment = BusinessDataServiceHelper.loadSingle(Long.valueOf(id), "bd_attachment");
			if (attachment != null) {
				info.put("path", attachment.getString("url"));
				info.put("fileName", attachment.getString("name"));
			}
		} else {
			// Every other type, including panel attachments, is loaded by the id string as it is.
			attachment = BusinessDataServiceHelper.loadSingle(id, "bos_attachment");
			if (attachment != null) {
				info.put("path", attachment.getString("ffileid"));
				info.put("fileName", attachment.getString("fattachmentname"));
			}
		}
		// A missing row of either kind ends in a KDException with code ATTACHMENT_NOT_FOUND, so
		// callers never get an empty map.
		if (attachment == null) {
			throw new KDException(new ErrorCode("ATTACHMENT_NOT_FOUND", ResManager.loadKDString("附件不存在！", "AttachmentServiceImpl_0", "bos-attachment")));
		}
		info.put("path", new FilePathService().getRealPath((String) info.get("path")));
		return info;
	}

	/**
	 * 表单的预览水印：与水印缓存同一取法，依次取表单、应用、云、全局（root）级设置
	 */
	@Override
	public Map<String, Object> getAttachmentWaterMark(String formNumber) {
		Map<String, Object> watermark = new HashMap<>(4);
		WaterMark mark = WaterMarkCache.loadFromCache(formNumber);
		// No cached mark, or a blank type, gives an empty map.
		if (mark != null && StringUtils.isNotBlank(mark.getType())) {
			watermark.put("type", mark.getType());
			// Type "0" is reported with visible false; any other type is visible.
			watermark.put("visible", !"0".equals(mark.getType()));
			watermark.put("text", mark.getText());
			watermark.put("picture", mark.getPicture());
		}
		return watermark;
	}
}
