package kd.bos.print.api.utils;

import java.io.File;

import kd.bos.context.RequestContext;

/**
 * 打印字体使用开关以及路径
 */
@Deprecated
public class PrtFontUtil {

    /**
     * Returns user.dir/font/<tenantId>, one directory per tenant. It creates the
     * directory when absent but ignores the result of mkdirs.
     */
    @Deprecated
    public static String getFontFilesDir() {
        String result = "";
        String filePath = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        String fileName = filePath + fileSeparator + "font" + fileSeparator + RequestContext.get().getTenantId();
        File file = new File(fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        result = file.getAbsolutePath();
        return result;
    }

    /**
     * Always returns true, whatever was passed to setNeedLoadFonts.
     */
    @Deprecated
    public static boolean isNeedLoadFonts() {
        return true;
    }

    @Deprecated
    public static void setNeedLoadFonts(boolean needLoadFonts) {

    }
}
