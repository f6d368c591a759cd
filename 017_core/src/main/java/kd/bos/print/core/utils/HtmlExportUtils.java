/*
 * Prepares Flying Saucer renderers for HTML-to-PDF export, with the print fonts registered under
 * their file names, display names and codes. It lists the print font files, downloading any that
 * are missing. It can rewrite font-family declarations to add each font's English family name,
 * using a per-tenant font cache. Other helpers tidy HTML into XHTML, lay out and write a PDF file,
 * and copy streams. getHtmlRender builds a new renderer on every call.
 */
package kd.bos.print.core.utils;

import com.lowagie.text.DocumentException;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.util.PrintFontUtil;
import kd.bos.print.core.html.page.CusPdfPageEventHelper;
import kd.bos.print.core.html.page.FlyingSaucerPDFCreationListener;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;

import org.apache.commons.lang3.StringUtils;
import org.w3c.tidy.Tidy;
import org.xhtmlrenderer.css.constants.IdentValue;
import org.xhtmlrenderer.css.value.FontSpecification;
import org.xhtmlrenderer.pdf.ITextFSFont;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class HtmlExportUtils {

	private static final String UTF_8 = "UTF-8";
	private static final Log logger = LogFactory.getLog(HtmlExportUtils.class);
	/**
	 * Per-tenant list of loaded AWT fonts. A missing or empty entry is loaded again on the next
	 * call for that tenant.
	 */
	private static Map<String, List<Font>> ALL_FONTS = Collections.synchronizedMap(new HashMap<>());

	/**
	 * The first call for a tenant loads every listed font file. After that, each loaded font
	 * rewrites "font-family:" followed by optional spaces and its name so the value also carries
	 * its English family. For example, "font-family:  X" becomes "font-family: X,Y" for a font
	 * named X of family Y.
	 */
	public static String getFontsConverted(final String html, String tenantId) {
		String returnString = html;
		List<Font> fList = ALL_FONTS.get(tenantId);
		if (fList == null || fList.size() < 1) {
			fList = new ArrayList<>(10);
			String[] fontPaths = getFontsList();
			if (fontPaths != null) {
				for (int i = 0; i < fontPaths.length; i++) {
					Font font = null;
					try {
						font = Font.createFont(Font.TRUETYPE_FONT, new File(fontPaths[i]));
					} catch (FontFormatException | IOException e) {
						logger.error(e);
					}
					fList.add(font);
				}
			}
			// Failed loads are cached as null entries, so a list that holds only nulls still
			// counts as loaded.
			ALL_FONTS.put(tenantId, fList);
		}
		if (fList != null && fList.size() > 0) {
			for (Font font : fList) {
				// fonts that failed to load are kept as null entries
				if (font == null) {
					continue;
				}
				String rex = "font-family:(\\s*)" + font.getName();
				String replaceString = new StringBuilder("font-family: ").append(font.getName()).append(",")
						.append(font.getFamily(Locale.ENGLISH)).toString();
				returnString = returnString.replaceAll(rex, replaceString);
			}
		}
		return returnString;
	}

	/**
	 * Runs the HTML through JTidy as UTF-8 in and out with XHTML output, and returns the tidied
	 * text.
	 */
	public static String convertToXhtml(String html) throws UnsupportedEncodingException {
		Tidy tidy = new Tidy();
		tidy.setInputEncoding(UTF_8);
		tidy.setOutputEncoding(UTF_8);
		tidy.setXHTML(true);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(html.getBytes(UTF_8));
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		tidy.parseDOM(inputStream, outputStream);
		return outputStream.toString(UTF_8);
	}

	public static void saveXhtml2PDF(String htmlStr, String path, String fileName)
			throws IOException, DocumentException {
		// The SAX entity expansion limit is set JVM-wide, and only when no value is present yet.
		String saxEntityString = System.getProperty("entityExpansionLimit");
		if (StringUtils.isEmpty(saxEntityString)) {
			System.setProperty("entityExpansionLimit", "64500");
		}
		ITextRenderer renderer = HtmlExportUtils.getHtmlRender();
		// The output file is closed by try-with-resources, even when layout or PDF creation
		// throws.
		try (java.io.OutputStream outputStream = new FileOutputStream(fileName)) {
			renderer.setDocumentFromString(htmlStr);
			renderer.layout();
			renderer.createPDF(outputStream);
		}
	}

	public static ITextRenderer getHtmlRender() throws DocumentException, IOException {
		String[] fontPaths = new String[] { "Alibaba PuHuiTi R.ttf", "simsun.ttc", "FZLanTingHeiS-R-GB.ttf",
				"FZXiYuan-M01S.ttf", "SimHei.ttf" };

		IFontService fontService = ExecuteService.getFontService();
		// The default font's path is built before the try block, so a failure from the font
		// service here is thrown to the caller and does not trigger the fallback.
		String[] deFaultfontPaths = new String[] {
				new StringBuilder(fontService.getFontFilesDir()).append(File.separator)
						.append(fontService.getDefaultFont().getFontFileName()).toString() };
		// Any exception while listing fonts or building the renderer with them falls back to a
		// renderer holding only the default font file.
		try {
			fontPaths = getFontsList();
			return getHtmlRender(fontPaths);
		} catch (Exception e) {
			logger.error(e);
			return getHtmlRender(deFaultfontPaths);
		}
	}

	/**
	 * Each print font's path is the font directory, a separator and its lowercased file name. A
	 * missing file is downloaded first. The path is listed only if the downloaded file then
	 * exists. The listed path is always the one built from the directory, not the downloaded
	 * file's own path.
	 */
	public static String[] getFontsList() {
		String fontDir = PrintFontUtil.getFontFilesDir();

		List<PrtFont> fonts = PrintFontUtil.getFonts();
		List<String> fontList = new ArrayList<>(fonts.size());
		for (PrtFont prtFont : fonts) {
			String fontPath = fontDir + File.separator + prtFont.getFontFileName();
			File file = new File(fontPath);
			if (!file.exists()) {

				file = PrintFontUtil.downloadFont(prtFont);
			}
			if (file.exists()) {
				fontList.add(fontPath);
			}
		}

		return fontList.toArray(new String[fontList.size()]);
	}

	/**
	 * Registers each non-null font path with Identity-H encoding and embedding off. It then adds
	 * the print names, and finally attaches a listener that carries a page event helper.
	 */
	private static ITextRenderer getHtmlRender(String[] fontPaths) throws DocumentException, IOException {
		ITextRenderer renderer = new ITextRenderer();
		ITextFontResolver fontResolver = renderer.getFontResolver();
		for (String fontPath : fontPaths) {
			if (fontPath != null) {
				fontResolver.addFont(fontPath, "Identity-H", false);
			}
		}
		addPrintFontNames(fontResolver);
		CusPdfPageEventHelper cusPageEvent = new CusPdfPageEventHelper();
		FlyingSaucerPDFCreationListener listener = new FlyingSaucerPDFCreationListener(cusPageEvent);
		renderer.setListener(listener);
		return renderer;
	}

	/**
	 * The HTML names its fonts by their print names (the body by the default font's, 宋体/SimSun),
	 * which a font file's own family names need not hold, so each print font's file, the default
	 * font's included, is known under its name and code as well. A print font's file is its normal
	 * face: one that declares itself lighter (AR PL UMing, standing in for 宋体, says 300) is known
	 * as of normal weight, or the renderer would fake bold for every run of normal text.
	 */
	private static void addPrintFontNames(ITextFontResolver fontResolver) {
		// The default font is added to a copy, which leaves the list from PrintFontUtil unchanged.
		// A null default is skipped below.
		List<PrtFont> fonts = new ArrayList<>(PrintFontUtil.getFonts());
		fonts.add(ExecuteService.getFontService().getDefaultFont());
		FontSpecification normal = new FontSpecification();
		normal.fontWeight = IdentValue.NORMAL;
		normal.fontStyle = IdentValue.NORMAL;
		for (PrtFont font : fonts) {
			File file = font == null ? null : new File(PrintFontUtil.getFontFilesDir(), font.getFontFileName());
			if (file == null || !file.exists()) {
				continue;
			}
			// The same file is registered once under the display name and once under the code.
			// Blank names are skipped.
			for (String name : new String[] { font.getFontName(), font.getFontCode() }) {
				try {
					if (StringUtils.isNotBlank(name)) {
						fontResolver.addFont(file.getPath(), name, "Identity-H", false, null);
						normal.families = new String[] { name };
						// Resolves the face just registered under that name, with normal weight
						// and style, to reach its description.
						ITextFontResolver.FontDescription face = ((ITextFSFont) fontResolver.resolveFont(null, normal))
								.getFontDescription();
						// The declared weight is raised to at least the normal weight (400). For
						// example, 300 becomes 400, while 700 stays 700.
						face.setWeight(Math.max(face.getWeight(), ITextFontResolver.convertWeightToInt(IdentValue.NORMAL)));
					}
				} catch (DocumentException | IOException e) {
					logger.error(e);
				}
			}
		}
	}

	/**
	 * Copies raw bytes from input to output in 1024-byte chunks until end of stream. The reader
	 * wrapping input is never read from, but closing it at the end closes input. Output is neither
	 * flushed nor closed, and an IOException is rethrown as it is.
	 */
	public static void convertInputStream2OutputStream(InputStream input, OutputStream ouput) throws IOException {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"))) {
			int n;
			byte[] buffer = new byte[1024];
			while ((n = input.read(buffer)) != -1) {
				ouput.write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw e;
		}
	}
}
