// Stand-in for the platform's file helper: the extensions preview knows.
package kd.bos.fileservice.utils;

import java.util.Arrays;
import java.util.List;

public class FileUtil {
    private static final List<String> EXTS = Arrays.asList("jpg", "jpeg", "jpe", "jfif", "gif", "bmp", "dib", "png",
        "rle", "emf", "pcx", "dcx", "pic", "tga", "tif", "wmf", "pdf", "ppt", "pptx", "doc", "docx", "xls", "xlsx", "txt");

    public static boolean isExtExist(String ext) {
        return EXTS.contains(ext.toLowerCase());
    }
}
