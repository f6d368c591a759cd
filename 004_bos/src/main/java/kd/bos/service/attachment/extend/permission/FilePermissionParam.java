/*
 * Immutable inputs for a file permission check or registration.
 */
package kd.bos.service.attachment.extend.permission;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件权限参数：业务标识、应用、文件路径、文件类别与请求
 */
public class FilePermissionParam {
	/**
	 * DefaultFilePermissionExtension treats fId as a form id: it looks up the form's entity when
	 * registering temp files and passes it on as fId when checking.
	 */
	private final String fId;
	private final String appId;
	private final String path;
	private final FileTypeEnum fileType;
	/**
	 * May be null; checkPermission then skips the attachId test.
	 */
	private final HttpServletRequest request;

	public FilePermissionParam(String fId, String appId, String path, FileTypeEnum fileType, HttpServletRequest request) {
		this.fId = fId;
		this.appId = appId;
		this.path = path;
		this.fileType = fileType;
		this.request = request;
	}

	public String getFId() {
		return fId;
	}

	public String getAppId() {
		return appId;
	}

	public String getPath() {
		return path;
	}

	public FileTypeEnum getFileType() {
		return fileType;
	}

	public HttpServletRequest getRequest() {
		return request;
	}
}
