/*
 * Immutable verdict; the default extension gives an empty message on success and a reason on
 * denial.
 */
package kd.bos.service.attachment.extend.permission;

/**
 * 文件权限校验结果
 */
public class PermissionResult {
	private final boolean hasPermission;
	private final String msg;

	public PermissionResult(boolean hasPermission, String msg) {
		this.hasPermission = hasPermission;
		this.msg = msg;
	}

	public boolean getHasPermission() {
		return hasPermission;
	}

	public String getMsg() {
		return msg;
	}
}
