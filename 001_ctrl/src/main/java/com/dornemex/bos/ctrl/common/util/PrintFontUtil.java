package com.dornemex.bos.ctrl.common.util;

import java.io.File;
import java.util.List;

import com.dornemex.bos.ctrl.helper.ExportService;

import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.service.PrtFont;

/**
 * The print fonts for the old engine, from the font service of the print context (set up first when
 * the old engine's fonts are used outside a print run, as by the list exporters and the font forms).
 */
public class PrintFontUtil {

	private PrintFontUtil() {
	}

	public static List<PrtFont> getFonts() {
		ExportService.ensureContext();
		return ExecuteService.getFontService().getFonts();
	}

	public static String getFontFilesDir() {
		ExportService.ensureContext();
		return ExecuteService.getFontService().getFontFilesDir();
	}

	public static File downloadFont(PrtFont font) {
		ExportService.ensureContext();
		return ExecuteService.getFontService().downloadFont(font);
	}
}
