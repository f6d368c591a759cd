package com.dornemex.bos.ctrl.print.io;

import java.awt.Font;

import com.dornemex.bos.ctrl.helper.ExportService;
import com.lowagie.text.pdf.BaseFont;

import kd.bos.print.core.ctrl.print.io.PrintFontMapper;

/**
 * The old engine's font mapper: the print fonts' files embedded in the PDF, as the new engine's
 * mapper does (with a print context set up first when there is none).
 */
public class KDFontMapper extends PrintFontMapper {

	@Override
	public BaseFont awtToPdf(Font font) {
		ExportService.ensureContext();
		return super.awtToPdf(font);
	}
}
