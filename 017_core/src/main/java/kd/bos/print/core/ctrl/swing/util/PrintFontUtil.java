package kd.bos.print.core.ctrl.swing.util;

import java.io.File;
import java.util.List;

import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.service.PrtFont;

/**
 * The print fonts of the current run, from the font service the print context holds.
 */
public class PrintFontUtil {

    public static List<PrtFont> getFonts() {
        return ExecuteService.getFontService().getFonts();
    }

    public static String getFontFilesDir() {
        return ExecuteService.getFontService().getFontFilesDir();
    }

    public static File downloadFont(PrtFont font) {
        return ExecuteService.getFontService().downloadFont(font);
    }
}
