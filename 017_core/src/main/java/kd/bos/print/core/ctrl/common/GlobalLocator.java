package kd.bos.print.core.ctrl.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.FileUtil;
import kd.bos.print.core.ctrl.common.util.StreamUtil;

/**
 * A locator to find the user home directory and files, where ctrlhome is the
 * name of the user home directory. <br>
 * <b>NOTE:</b> Don't change the context of the resource directory. <br>
 */
public class GlobalLocator {
	/**
	 * The log implementation
	 */
	public static final Log logger = LogFactory
			.getLog(GlobalLocator.class);

	public static final char SPLIT_CHAR = '/';

	private static final GlobalLocator instance = new GlobalLocator();

	public static GlobalLocator getInstance() {
		return instance;
	}

	private final String CTRL_HOME = "ctrlhome";

	private final String USER_HOME = "user.home";

	private final String RESOURCE_HOME = "com/dornemex/bos/ctrl/ctrlhome";

	public static final String TEMP_DIR = SPLIT_CHAR + "temp";

	private String homeDir;

	private GlobalLocator() {
		makeHomeDir();
	}

	/**
	 * Lookup order is the ctrlhome system property, then a ctrlhome resource on the class path,
	 * then user.home plus ctrlhome. The result is written back to the property so later lookups
	 * agree.
	 */
	private void makeHomeDir() {
		// Load the ctrl home path from the system property.
		homeDir = System.getProperty(CTRL_HOME);
		if (homeDir == null) {
			// Get default class path
			ClassLoader clsLdr = this.getClass().getClassLoader();
			if (clsLdr == null) {
				clsLdr = ClassLoader.getSystemClassLoader();
			}
			URL url = clsLdr.getResource(CTRL_HOME);
			if (url != null) {
				try {
					homeDir = url.toURI().getPath();
				} catch (URISyntaxException e) {
					homeDir = url.getPath();
				}
				logger.info("ctrlhome" + " = {Class Path} : " + homeDir);
			}
			if (homeDir == null) {
				homeDir = System.getProperty(USER_HOME) + FileUtil.FILE_SEPARATOR + CTRL_HOME;
			}
		} else {
			logger.info(CTRL_HOME + " = {CTRL_HOME} : " + homeDir);
		}
		// Drops one trailing separator so appended paths that start with '/' do not double it. For
		// example, "/opt/ctrlhome/" becomes "/opt/ctrlhome".
		int lastIndex = homeDir.length() - 1;
		char lastChar = homeDir.charAt(lastIndex);
		if ((lastChar == File.separatorChar) || (lastChar == SPLIT_CHAR)) {
			homeDir = homeDir.substring(0, lastIndex);
		}
		System.setProperty(CTRL_HOME, homeDir);
	}

	public String getHomeDir() {
		return homeDir;
	}

	/**
	 * @param pathText The file path in String format.
	 * @return The verified file path string. <br>
	 */
	public String makeFilePath(String pathText) {
		if (pathText == null || homeDir == null) {
			return null;
		}
		if (pathText.length() == 0) {
			return homeDir;
		}
		char leadChar = pathText.charAt(0);
		if (leadChar != SPLIT_CHAR) {
			return pathText;
		}
		if (File.separatorChar != SPLIT_CHAR) {
			pathText = pathText.replace(SPLIT_CHAR, File.separatorChar);
		}
		return homeDir + pathText;
	}

	/**
	 * No separator is inserted, so pathText should start with '/'. For example, "/a.txt" gives
	 * "com/dornemex/bos/ctrl/ctrlhome/a.txt".
	 */
	public String makeResourcePath(String pathText) {
		return RESOURCE_HOME + pathText;
	}

	/**
	 * @param pathText The relative file path in String format.
	 * @return The corresponding file if found, otherwise it will be created automatically
	 * in ctrlhome dir. <br>
	 * @throws IOException If create file failed. <br>
	 */
	public File createResourceFile(String pathText) throws IOException {
		// Copies a class-path resource to the same relative path under homeDir. Returns null if
		// the resource or the target file cannot be obtained.
		String resPath = makeResourcePath(pathText);
		URL resUrl = this.getClass().getClassLoader().getResource(resPath);
		if (resUrl == null) {
			logger.error("Cannot locate resource: " + resPath);
			return null;
		}
		String filePath = makeFilePath(pathText);
		File f = FileUtil.createFile(filePath);
		if (f == null) {
			return null;
		}
		try (InputStream res = resUrl.openStream();
				FileOutputStream fos = new FileOutputStream(f)) {
			StreamUtil.copy(res, fos, 4096);
		}
		logger.info("File created successful : " + f.getAbsolutePath());
		return f;
	}
	
	//FIXME 临时文件最好能够自动删除
	public File createTempFile(String prefix, String suffix) {
		try {
			File temp = File.createTempFile(prefix, suffix, 
					GlobalLocator.getInstance().locateResourceFolder(TEMP_DIR));
			return temp;
		} catch (IOException e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * @param pathText The relative file path in String format.
	 * @return The corresponding directory, created if not found; null if it cannot
	 * be created or is not a directory. <br>
	 */
	public File locateResourceFolder(String pathText) {
		// Returns null if the path exists as a plain file rather than a directory.
		String filePath = makeFilePath(pathText);
		File f = new File(filePath);
		if (!f.exists()) {
			f = FileUtil.createFolder(filePath);
			if(f == null) {
				return null;
			}
		}
		if (f.isDirectory()) {
			return f;
		}
		return null;
	}

	/**
	 * @param pathText The relative file path in String format.
	 * @return The corresponding file if found, otherwise it will create automatically. <br>
	 */
	public File locateResourceFile(String pathText) {
		// A missing file is extracted from the class path, and any exception during that gives
		// null. Returns null if the path is a directory.
		File f = new File(makeFilePath(pathText));
		if (!f.exists()) {
			try {
				f = createResourceFile(pathText);
			} catch (Exception e) {
				return null;
			}
			if (f == null) {
				return null;
			}
		}
		if (f.isFile()) {
			return f;
		}
		return null;
	}

	/**
	 * @param pathText The relative file path in String format.
	 * @return The corresponding file if found, otherwise it will create automatically. <br>
	 */
	public InputStream locateResourceFileStream(String pathText) {
		// The caller owns the returned stream and must close it.
		File f = locateResourceFile(pathText);
		if (f == null) {
			return null;
		}
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			logger.error(e);
			return null;
		}
	}
}
