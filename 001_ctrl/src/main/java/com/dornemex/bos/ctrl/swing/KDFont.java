/*
 * Font whose constructors scale a logical point size to a drawing size at the screen DPI, which is
 * read once from KDToolkit, so getSize reports the logical size and getDrawingSize the scaled one.
 * The static factories resolve a font by name. Installed families are built directly. Other names
 * go through loadFont, which maps the name to a file via fonts.properties, or through
 * loadFontFromJAR, which copies or downloads the file into a per-tenant folder and caches the
 * parsed font by name. Static table-mode and form-drawing flags, shared by all instances, decide
 * what getFont returns.
 */
package com.dornemex.bos.ctrl.swing;

import kd.bos.print.core.ctrl.common.KDToolkit;
import com.dornemex.bos.ctrl.common.util.PrintFontUtil;
import kd.bos.print.core.service.PrtFont;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 按当前DPI换算绘制字号的字体，getSize返回逻辑字号。
 */
public class KDFont extends Font {
	private static final Log log = LogFactory.getLog(KDFont.class);

	private static final long serialVersionUID = -5008956562051634709L;
	/**
	 * -1 means the DPI has not been read yet; getCurrentDpi fills it on first use and keeps it
	 * from then on.
	 */
	private static int currentDpi = -1;
	/**
	 * Loaded once by loadFont from font/fonts.properties under the working directory; it maps a
	 * font name to a file name in the font folder.
	 */
	private static Properties fontProperties = null;
	private static String[] sysFamilyName;

	/**
	 * Parsed base fonts from loadFontFromJAR, keyed by the requested name, with unknown names
	 * stored under 宋体; callers always get a deriveFont copy with their own style and size.
	 */
	private static Map<String, Font> cacheFont = new ConcurrentHashMap<>();

	private static int getCurrentDpi() {
		if (currentDpi == -1) {
			currentDpi = KDToolkit.getCurrentDpi();
		}
		return currentDpi;
	}

	public KDFont(String name, int style, int size) {
		// The drawing size is the logical size × DPI / 72, rounded: at 96 DPI a logical 12 becomes
		// round(12×96/72) = 16, while realSize keeps 12.
		super(name, style, Math.round((float) size * getCurrentDpi() / 72f));
		realSize = size;
	}

	/**
	 * SIZE here is taken as a drawing size and converted back to a logical size; only a numeric
	 * SIZE sets it, otherwise the logical size stays 0.
	 */
	public KDFont(Map attributes) {
		super(attributes);
		Object obj = attributes.get(TextAttribute.SIZE);
		if (obj instanceof Number) {
			float drawingSize = ((Number) obj).floatValue();
			// This reverses the int constructor: a drawing size of 16 at 96 DPI gives
			// round(16×72/96) = 12.
			realSize = Math.round(drawingSize * 72f / getCurrentDpi());
		}
	}

	/**
	 * Logical point size reported by getSize; Font itself holds the drawing size.
	 */
	private int realSize;

	@Override
	public int getSize() {
		return realSize;
	}

	public int getDrawingSize() {
		return super.getSize();
	}

	@Override
	public Font deriveFont(Map attributes) {
		// Starting from this font's own attributes keeps its SIZE as the drawing size, which the
		// map constructor turns back into the same logical size: a 12-point font at 96 DPI derived
		// with bold keeps SIZE 16 and gets realSize 12.
		Map newAttrs = getAttributes();
		AttributedCharacterIterator.Attribute[] validAttribs = getAvailableAttributes();
		// Only attributes that Font reports as available are copied, and a null value in the
		// argument leaves the current value in place.
		for (int i = 0; i < validAttribs.length; i++) {
			Object obj;
			if ((obj = attributes.get(validAttribs[i])) != null) {
				newAttrs.put(validAttribs[i], obj);
			}
		}
		return new KDFont(newAttrs);
	}

	private static boolean isTableMode = false;
	private static boolean isFormDrawing = false;
	/**
	 * Per-instance cache of the font derived at the logical size, built on the first call made in
	 * form-drawing mode.
	 */
	private Font formFont = null;

	public static void setTableMode(boolean is) {
		isTableMode = is;
	}

	public static void setFormDrawing(boolean is) {
		isFormDrawing = is;
	}

	public Font getFont() {
		// In table mode, or when form drawing is off, this font is returned as is; otherwise a
		// font derived at realSize is returned, so form output uses the logical point size.
		if (isTableMode || !isFormDrawing) {
			return this;
		} else {
			if (formFont == null) {
				this.formFont = this.deriveFont((float) realSize);
			}
			return formFont;
		}
	}

	public static Font createFont(String name, int style, int size) {
		Font font = null;

		try {
			// An installed family is built with the size scaled in integer arithmetic, so 10 at 96
			// DPI gives 960/72 = 13. Other names, or any exception, go to loadFont with the size
			// as given.
			if (isSystemDefineFont(name)) {
				font = new Font(name, style, size * getCurrentDpi() / 72);
			} else {
				font = loadFont(name, style, size);
			}
		} catch (Exception e) {
			font = loadFont(name, style, size);
		}

		return font;
	}

	/**
	 * create font by Attributes
	 * 
	 * @param attributes
	 * @return
	 */
	public static Font createFont(Map attributes) {
		String name = (String) attributes.get(TextAttribute.FAMILY);
		int style = Font.PLAIN;
		Font font = null;

		try {
			// Installed families keep the full attribute map. For other names, SIZE must be a
			// Float and is rounded half up, so 10.6 becomes 11. Only an exact WEIGHT_BOLD or
			// POSTURE_OBLIQUE sets the BOLD or ITALIC bit before loadFont.
			if (isSystemDefineFont(name)) {
				font = new Font(attributes);
			} else {
				float pointSize = (Float) attributes.get(TextAttribute.SIZE);
				int size = (int) (pointSize + 0.5);
				Object obj;
				if ((obj = attributes.get(TextAttribute.WEIGHT)) != null && obj.equals(TextAttribute.WEIGHT_BOLD)) {
					style |= Font.BOLD;
				}
				if ((obj = attributes.get(TextAttribute.POSTURE)) != null && obj.equals(TextAttribute.POSTURE_OBLIQUE)) {
					style |= Font.ITALIC;
				}
				font = loadFont(name, style, size);
			}
		} catch (Exception e) {
			// The fallback repeats the same mapping, so a missing or non-Float SIZE throws here as
			// well and leaves the method.
			float pointSize = (Float) attributes.get(TextAttribute.SIZE);
			int size = (int) (pointSize + 0.5);
			Object obj;
			if ((obj = attributes.get(TextAttribute.WEIGHT)) != null && obj.equals(TextAttribute.WEIGHT_BOLD)) {
				style |= Font.BOLD;
			}
			if ((obj = attributes.get(TextAttribute.POSTURE)) != null && obj.equals(TextAttribute.POSTURE_OBLIQUE)) {
				style |= Font.ITALIC;
			}
			font = loadFont(name, style, size);
		}

		return font;
	}

	/**
	 * 将字体文件从jar包中拷贝（或下载）到字体目录下并加载
	 */
	public static Font loadFontFromJAR(String name, int style, int size) {
		Font font = null;
		List<PrtFont> fonts = PrintFontUtil.getFonts();
		// Collectors.toMap throws IllegalStateException if two PrtFont entries share a font name.
		Map<String, PrtFont> fontMapping = fonts.stream().collect(Collectors.toMap(item -> item.getFontName(), item -> item));
		PrtFont prtFont = fontMapping.get(name);
		// A name that PrintFontUtil does not list is served as 宋体, which also becomes its cache
		// key.
		if (prtFont == null) {
			name = "宋体";
		}
		if (cacheFont.containsKey(name)) {
			font = cacheFont.get(name);
		} else {
			String fontDir = getFontFilesDir();
			if (name.equals("宋体")) {
				String fileName = "simsun.ttc";
				String fullFontPath = fontDir + File.separatorChar + fileName;
				File fontFile = new File(fullFontPath);
				try {
					if (!fontFile.exists()) {
						// On first use, simsun.ttc is copied from the classpath into the tenant
						// font folder in 1 KB chunks; later calls read the copied file.
						try (InputStream ios = KDFont.class.getClassLoader().getResourceAsStream(fileName)) {
							fontFile.createNewFile();
							try (FileOutputStream fos = new FileOutputStream(fontFile)) {
								byte[] bytes = new byte[1024];
								int index = 0;
								while ((index = ios.read(bytes)) != -1) {
									fos.write(bytes, 0, index);
									fos.flush();
								}
								ios.close();
							}
						}
						log.info("打印： 已成功将宋体写入字体目录 :" + fontFile.getPath());
					}
					font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
					if (!cacheFont.containsKey(font.getFontName())) {
						cacheFont.put(name, font);
					}
				} catch (Exception e) {
					log.error(e);
					// A format or IO failure deletes the file, so the next call copies it again;
					// font stays null and the method ends in loadFont.
					if (e instanceof FontFormatException || e instanceof IOException) {
						if (fontFile.exists()) {
							fontFile.delete();
						}
					}
				}
			} else {
				if (prtFont != null) {
					String fileName = prtFont.getFontFileName();
					String fileFullName = fontDir + File.separator + fileName;
					File fontFile = new File(fileFullName);
					// Files missing from the folder are fetched through
					// PrintFontUtil.downloadFont, which supplies the File to parse.
					if (!fontFile.exists()) {
						fontFile = PrintFontUtil.downloadFont(prtFont);
					}
					try {
						font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
						cacheFont.put(name, font);
					} catch (Exception e) {
						log.error("创建字体失败:" + e);
						// Deleting a file that failed to parse forces a fresh download on the next
						// request.
						if (e instanceof FontFormatException || e instanceof IOException) {
							if (fontFile.exists()) {
								fontFile.delete();
							}
						}
					}
				}
				// A font that could not be built falls back to 宋体 through a recursive call.
				if (font == null) {
					font = loadFontFromJAR("宋体", style, size);
				}
			}
		}
		// The cached base font is derived to the requested style and size on each call; if nothing
		// was built, loadFont is the last resort.
		return font != null ? font.deriveFont(style, size) : loadFont(name, style, size);

	}


	/**
	 * 根据字体名称，创建字体对象
	 * 
	 * @param name
	 * @return
	 */
	public synchronized static Font loadFont(String name, int style, int size) {
		// The static lock makes concurrent callers run the one-time load of fontProperties one
		// after another.
		try {
			// 取当前工作目录
			String filePath = System.getProperty("user.dir");
			String fileSeparator = System.getProperty("file.separator");
			String fileName = "";
			// The properties file is kept once it loads; a missing or unreadable file makes this
			// call return null and is read again on the next call.
			if (fontProperties == null) {
				fileName = filePath + fileSeparator + "font" + fileSeparator + "fonts.properties";
				new File(fileName);
				Properties props = new Properties();
				try (FileInputStream deffis = new FileInputStream(fileName)) {
					props.load(deffis);
				}
				fontProperties = props;
			}
			// 取相应字库，所在路径
			String path = getFontFilesDir();
			// 取字库名称
			String fontNm = fontProperties.getProperty(name);
			// 生成字库
			fileName = path + fileSeparator + fontNm;
			// Any failure to open or parse the mapped file is logged and leaves font null; the
			// size is applied as given, with no DPI scaling.
			Font font = null;
			try {
				// java7 new特性： try-with-resource
				try (FileInputStream fis = new FileInputStream(fileName)) {
					// java7 new特性： try-with-resource
					try (BufferedInputStream bis = new BufferedInputStream(fis)) {
						font = Font.createFont(Font.TRUETYPE_FONT, bis);
						font = font.deriveFont(style, size);
					}
				}
			} catch (Exception e) {
				log.error(e);
			}
			return font;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * judge the system support the font or not
	 * 
	 * @param name
	 * @return
	 */
	public synchronized static boolean isSystemDefineFont(String name) {
		if (sysFamilyName == null || sysFamilyName.length != 0) {
			sysFamilyName = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}

		// The name must exactly match a family name of the local graphics environment, including
		// case.
		for (int i = 0; i < sysFamilyName.length; i++) {
			if (sysFamilyName[i].equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 用于自定义的字库保存的目录
	 * 
	 * @return
	 */
	public static String getFontFilesDir() {
		String result = "";

		// 取当前工作目录
		String filePath = System.getProperty("user.dir");
		String fileSeparator = System.getProperty("file.separator");
		// Each tenant of the current RequestContext gets its own folder under font in the working
		// directory, created on demand.
		String fileName = filePath + fileSeparator + "font" + fileSeparator + RequestContext.get().getTenantId();
		File file = new File(fileName);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Returns the canonical path, or an empty string if it cannot be resolved.
		try {
			result = file.getCanonicalPath();
		} catch (IOException e) {
			log.error("io", e);
		}

		return result;
	}

	/**
	 * 取得所有字库名
	 * 
	 * @return
	 */
	public static Set<String> getFontFileNames() {
		String path = getFontFilesDir();
		Set<String> files = new HashSet<String>();
		if (path.contains("\\")) {
			path = path.replace('\\', '/');
		}
		File file = new File(path);
		// listFiles returns null when the folder cannot be listed, which gives an empty set;
		// subfolders are skipped and only bare file names are kept.
		File[] tempList = file.listFiles();
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				if (tempList[i].isFile()) {
					files.add(tempList[i].getName());
				}
			}
		}
		return files;
	}

}
