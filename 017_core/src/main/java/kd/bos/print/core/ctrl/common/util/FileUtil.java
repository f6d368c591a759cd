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

    /**
     * Deletes the file or folder with what it holds; false when something stays.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /**
     * Writes the text, UTF-8, to the file at the path (folders created).
     */
    public static void saveString2File(String path, String text) throws IOException {
        File f = createFile(path);
        if (f == null) {
            throw new IOException("cannot create " + path);
        }
        java.nio.file.Files.write(f.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
