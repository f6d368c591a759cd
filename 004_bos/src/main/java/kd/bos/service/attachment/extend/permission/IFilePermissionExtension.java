/*
 * FilePermissionExtensionFactory supplies the implementation: DefaultFilePermissionExtension
 * unless a class is named.
 */
package kd.bos.service.attachment.extend.permission;

import java.util.List;

/**
 * 文件权限扩展：下载前校验权限，上传后登记权限参数
 */
public interface IFilePermissionExtension {

	PermissionResult checkPermission(FilePermissionParam param);

	void dealPermissionParam(List<FilePermissionParam> params);
}
