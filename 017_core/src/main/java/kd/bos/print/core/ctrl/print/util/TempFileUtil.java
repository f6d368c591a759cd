package kd.bos.print.core.ctrl.print.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Temporary files of the print output, removed when the program ends.
 */
public class TempFileUtil {

    private TempFileUtil() {
    }

    public static File createTempFile() {
        try {
            File file = File.createTempFile("kdprint", ".tmp");
            file.deleteOnExit();
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
