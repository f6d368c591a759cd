/*
 * Creates the file permission extension once per JVM and hands the same instance to every caller.
 */
package kd.bos.service.attachment.extend.permission;

/**
 * 文件权限扩展工厂：可由 -Dfile.permission.extension 指定实现类，未指定时用默认实现
 */
public class FilePermissionExtensionFactory {
	private static volatile IFilePermissionExtension extension;

	public static IFilePermissionExtension getFilePermissionExtension() {
		// Double-checked locking on the volatile field: the property is read only until creation
		// succeeds, so later changes to it are ignored.
		if (extension == null) {
			synchronized (FilePermissionExtensionFactory.class) {
				if (extension == null) {
					extension = create(System.getProperty("file.permission.extension"));
				}
			}
		}
		return extension;
	}

	private static IFilePermissionExtension create(String className) {
		if (className == null || className.isEmpty()) {
			return new DefaultFilePermissionExtension();
		}
		try {
			// The named class needs a no-argument constructor. If creation fails, the field stays
			// null and the next call tries again.
			return (IFilePermissionExtension) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("file.permission.extension: " + className, e);
		}
	}
}
