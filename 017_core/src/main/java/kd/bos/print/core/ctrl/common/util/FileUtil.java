package kd.bos.print.core.ctrl.common.util;

import java.io.File;
import java.io.IOException;

/**
 * Files and folders under the engine's home folder.
 */
public class FileUtil {
    public static final String FILE_SEPARATOR = File.separator;

    /**
     * The file at the path, created with its folders when missing; null when it cannot be.
     */
    public static File createFile(String path) {
        File f = new File(path);
        try {
            File parent = f.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            if (!f.exists() && !f.createNewFile()) {
                return null;
            }
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The folder at the path, created when missing; null when it cannot be.
     */
    public static File createFolder(String path) {
        File f = new File(path);
        return f.isDirectory() || f.mkdirs() ? f : null;
    }
}
