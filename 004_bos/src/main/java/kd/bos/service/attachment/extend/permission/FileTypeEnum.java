/*
 * File kinds; DefaultFilePermissionExtension registers only TEMPFILE entries.
 */
package kd.bos.service.attachment.extend.permission;

/**
 * 文件类别：图片、附件、临时文件
 */
public enum FileTypeEnum {
	IMAGE, ATTACHMENT, TEMPFILE
}
