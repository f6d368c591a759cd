/*
 * Builds storage paths for uploaded files under a date folder and a short random folder, keeping
 * the file name. Attachment paths also carry the current request's tenant and account.
 */
package kd.bos.web.actions.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.Uuid8;

/**
 * 上传文件的存放路径：按日期与随机目录分散存放，文件名保持原样
 */
public class FileUploadUrlUtil {

	/**
	 * 文件服务配置为按上传url存放时（-Dfileserver.upload.withurl=true），上传路径保持原样
	 */
	public static boolean isFileUploadWithUrl() {
		return Boolean.getBoolean("fileserver.upload.withurl");
	}

	/**
	 * 图片的相对路径，由调用方补上租户与账套
	 */
	public static String getImageRandomUrl(String fileName) {
		return "images/" + randomDir() + fileName;
	}

	public static String getAttachmentRandomUrl(String fileName) {
		RequestContext rc = RequestContext.get();
		return "/" + rc.getTenantCode() + "/" + rc.getAccountId() + "/attachments/" + randomDir() + fileName;
	}

	private static String randomDir() {
		// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class across
		// requests. The trailing slash lets callers append the file name directly.
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + Uuid8.generateShortUuid() + "/";
	}
}
