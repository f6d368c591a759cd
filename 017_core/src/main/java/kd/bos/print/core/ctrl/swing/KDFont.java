/*
 * A java.awt.Font subclass that reports the point size a caller asked for, while the underlying
 * Font is built at that size scaled to the screen DPI. It also has static helpers that turn print
 * font names into usable Font objects. createFont maps a name to one of the font service's fonts
 * or to the default font. loadFont then reads that font's TrueType file from the font directory,
 * downloading a missing tenant file or restoring a missing default file from the class path or a
 * system file. Loaded fonts live in one shared map keyed by print font name, and two process-wide
 * static flags decide what getFont hands back.
 */
package kd.bos.print.core.ctrl.swing;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.service.PrtFont;

public class KDFont extends Font {

    private static final Log log = LogFactory.getLog(KDFont.class);

    private static final long serialVersionUID = -5008956562051634709L;

    /**
     * -1 marks the DPI as not yet read; once read from KDToolkit it is kept for every later
     * KDFont.
     */
    private static int currentDpi = -1;

    private static String[] sysFamilyName;

    /**
     * Fonts created from print font files, keyed by print font name, in a concurrent map shared by
     * the static loaders; only successful loads are stored, so a failed load is retried on the
     * next request.
     */
    private static Map<String, Font> cacheFont = new ConcurrentHashMap<>();

    public static final String DEFAULT_FONT_FILE = "/usr/share/fonts/truetype/arphic/uming.ttc";

    /**
     * The requested size before DPI scaling, returned by getSize.
     */
    private int realSize;

    /**
     * @return 当前界面DPI
     */
    private static int getCurrentDpi() {
        if (currentDpi == -1) {
            currentDpi = KDToolkit.getCurrentDpi();
        }
        return currentDpi;
    }

    public KDFont(String name, int style, int size) {
        // Converts points to pixels: size 10 at 96 DPI builds a Font of round(10 * 96 / 72) =
        // round(13.33) = 13, while at 72 DPI the size is unchanged.
        super(name, style, Math.round(((float) size) * getCurrentDpi() / 72));
        realSize = size;
    }

    public KDFont(Map attributes) {
        super(attributes);
        Object obj = attributes.get(TextAttribute.SIZE);
        // Reverses the DPI scaling, e.g. SIZE 13 at 96 DPI gives round(9.75) = 10. When SIZE is
        // absent or not a number, realSize stays 0.
        if (obj instanceof Number) {
            realSize = Math.round(72.0f * ((Number) obj).floatValue() / getCurrentDpi());
        }
    }

    /**
     * Reports the unscaled size, so layout code sees the size it asked for; getDrawingSize gives
     * the scaled one.
     */
    @Override
    public int getSize() {
        return realSize;
    }

    /**
     * The size the font draws with, scaled to the screen.
     */
    public int getDrawingSize() {
        return super.getSize();
    }

    /**
     * 以当前字体属性为基础，覆盖传入的有效属性，派生新的KDFont
     */
    @Override
    public Font deriveFont(Map attributes) {
        // Only keys listed by getAvailableAttributes are taken from the argument, and null values
        // are skipped so they never clear an existing attribute. The result goes through the Map
        // constructor, which treats SIZE as already scaled and divides it back by the DPI to get
        // realSize.
        Map newAttrs = getAttributes();
        AttributedCharacterIterator.Attribute[] validAttribs = getAvailableAttributes();
        for (int i = 0; i < validAttribs.length; i++) {
            Object obj;
            if ((obj = attributes.get(validAttribs[i])) != null) {
                newAttrs.put(validAttribs[i], obj);
            }
        }
        return new KDFont(newAttrs);
    }

    /**
     * Both flags are static, so setting them changes getFont for every KDFont in the process.
     */
    private static boolean isTableMode = false;
    private static boolean isFormDrawing = false;
    private Font formFont = null;

    public static void setTableMode(boolean tableMode) {
        isTableMode = tableMode;
    }

    public static void setFormDrawing(boolean formDrawing) {
        isFormDrawing = formDrawing;
    }

    public Font getFont() {
        // Only in form drawing outside table mode does this return a font derived at realSize, the
        // size without DPI scaling, built once and reused; otherwise the scaled font itself is
        // returned.
        if (!isTableMode && isFormDrawing) {
            if (formFont == null) {
                formFont = deriveFont((float) realSize);
            }
            return formFont;
        }
        return this;
    }

    public static Font loadFontFromJAR(String name, int style, int size){
        return createFont(name, style, size);
    }

    public static Font createFont (String name, int style, int size) {
        // Collectors.toMap throws IllegalStateException when two of the service's fonts share a
        // name.
        List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
        Map<String, PrtFont> fontMapping = fonts.stream()
            .collect(Collectors.toMap(item -> item.getFontName(), item -> item));

        // A name the service does not list is replaced with the default font's name.
        if (!fontMapping.containsKey(name)) {
            name = ExecuteService.getDefaultFont().getFontName();
        }

        // the default font need not be one of the tenant's fonts
        Font font = loadFont(fontMapping.getOrDefault(name, ExecuteService.getDefaultFont()));
        if (font != null) {
            // Font.createFont yields a font of size 1, so style and size are applied here, with
            // size used as given and no DPI scaling; null only when even the default font could
            // not be loaded.
            return font.deriveFont(style, size);
        }
        return null;
    }


    /**
     * Checks the cache, sends the default name to loadDefaultFont, then reads the file from the
     * font directory, downloading it when absent; any failure falls back to the default font,
     * which may itself be null.
     */
    private static Font loadFont(PrtFont prtFont) {
        PrtFont defaultFont = ExecuteService.getDefaultFont();
        String name = prtFont.getFontName();

        Font font = null;
        if (cacheFont.containsKey(name)) {
            return cacheFont.get(name);
        }

        // 请求默认字体
        if (StringUtils.equals(defaultFont.getFontName(), name)) {
            return loadDefaultFont();
        }

        //获取绝对路径（下载到本地）
        //目录
        String fileName = prtFont.getFontFileName();
        String fontDir = ExecuteService.getFontService().getFontFilesDir();
        String fileFullName = fontDir + File.separator + fileName;

        File fontFile = new File(fileFullName);
        if ( !fontFile.exists()) {
            fontFile = ExecuteService.getFontService().downloadFont(prtFont);
        }
        try {
            font =  Font.createFont(Font.TRUETYPE_FONT, fontFile);
            cacheFont.put(name, font);
        } catch (Exception e) {
            log.error("创建字体失败:" + e);
            // Only format and I/O errors delete the file, so a corrupt or partly written file is
            // fetched again next time instead of failing on every request.
            if (e instanceof FontFormatException || e instanceof IOException) {
                if (fontFile.exists() && !fontFile.delete()) {
                    log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
                }
            }
        }
        if (font != null) {
            return font;
        } else {
            return  loadDefaultFont();
        }
    }

    /**
     * 加载默认字体，字体目录中不存在时从jar包中复制
     */
    private static Font loadDefaultFont() {
        // Unlike loadFont there is no further fallback: on failure this returns null and caches
        // nothing.
        Font font = null;

        PrtFont defaultFont = ExecuteService.getDefaultFont();
        String name = defaultFont.getFontName();
        if (cacheFont.containsKey(name)) {
            return cacheFont.get(name);
        }

        String fontDir = ExecuteService.getFontService().getFontFilesDir();
        String fileName = defaultFont.getFontFileName();

        String fullFontPath = fontDir + File.separatorChar + fileName;
        File fontFile = new File(fullFontPath);
        try{
            if ( !fontFile.exists() ) {
                restoreDefaultFont(fontFile, fileName);
            }
            font =  Font.createFont(Font.TRUETYPE_FONT, fontFile);
            cacheFont.put(name, font);
        }catch (Exception e) {
            log.error(e);
            // A format or I/O error, including a failed copy, deletes the file so the next call
            // restores it afresh.
            if (e instanceof FontFormatException || e instanceof IOException) {
                if (fontFile.exists() && !fontFile.delete()) {
                    log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
                }
            }
        }
        return font;
    }

    /**
     * The name of the print font whose file a font was read from (it carries the file's own name);
     * null for a font not read from a print font's file.
     */
    public static String getPrintFontName(Font font) {
        // A linear scan matching on the face name read from each file, not on the print font name;
        // only fonts already loaded are found, and if two files share a face name either key may
        // be returned.
        for (Map.Entry<String, Font> e : cacheFont.entrySet()) {
            if (e.getValue().getFontName().equals(font.getFontName())) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * 从jar包的资源目录中读取默认字体，并复制到字体目录
     */
    private static void restoreDefaultFont(File fontFile, String fileName) throws IOException {
        // 在fontFile上创建stream流，写入默认字体文件
        try (InputStream ios = openDefaultFontFile(fileName)) {
            // FileOutputStream creates or truncates the file anyway, and data is copied in
            // 1024-byte chunks; if opening the source throws nothing is written, and a copy
            // failing midway leaves a partial file that the callers delete on IOException.
            fontFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(fontFile)) {
                byte[] bytes = new byte[1024];
                int index = 0;
                while((index=ios.read(bytes)) != -1){
                    fos.write(bytes,0,index);
                    fos.flush();
                }
            }
        }
        log.info("打印： 已成功将默认字体写入字体目录 :" + fontFile.getPath());
    }

    /**
     * The font's file in the font folder: a tenant font is fetched there, the default one restored
     * there, when missing. It may still not exist when neither could be done.
     */
    public static File getFontFile(PrtFont prtFont) {
        File file = new File(ExecuteService.getFontService().getFontFilesDir(), prtFont.getFontFileName());
        if (file.exists()) {
            return file;
        }
        // Tenant fonts return whatever downloadFont gives back; only the default font is restored
        // locally.
        if (!StringUtils.equals(ExecuteService.getDefaultFont().getFontName(), prtFont.getFontName())) {
            return ExecuteService.getFontService().downloadFont(prtFont);
        }
        try {
            restoreDefaultFont(file, prtFont.getFontFileName());
        } catch (IOException e) {
            log.error(e);
            if (file.exists() && !file.delete()) {
                log.info("异常字体删除失败：" + file.getAbsolutePath());
            }
        }
        return file;
    }

    /**
     * The default font file shipped on the class path; where none ships, the file the setting
     * print.font.default names (by default the free CJK font of the system's fonts-arphic-uming).
     */
    private static InputStream openDefaultFontFile(String fileName) throws IOException {
        // A class loader lookup, so fileName is resolved from the class path root.
        InputStream in = KDFont.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            in = new FileInputStream(System.getProperty("print.font.default", DEFAULT_FONT_FILE));
        }
        return in;
    }

    /**
     * @return 返回系统字体是否存在系统字体目录中
     */
    public synchronized static boolean isSystemDefineFont(String name) {
        if (sysFamilyName == null || sysFamilyName.length != 0) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            sysFamilyName = ge.getAvailableFontFamilyNames();
        }
        // Exact, case-sensitive comparison against family names, not face names.
        for (int i = 0; i < sysFamilyName.length; i++) {
            if (sysFamilyName[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

}
