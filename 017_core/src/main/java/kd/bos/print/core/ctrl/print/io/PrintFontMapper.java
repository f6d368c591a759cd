package kd.bos.print.core.ctrl.print.io;

import java.awt.Font;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;

/**
 * Maps the fonts painters draw with to PDF fonts: a font is found among the print fonts of the font
 * service by its name or by the file it was read from (else it is the default font), and its file in the font folder is embedded (a
 * TrueType collection by its first font), so Chinese text is kept as text.
 */
public class PrintFontMapper implements FontMapper {
    private static final Log log = LogFactory.getLog(PrintFontMapper.class);
    private static final Map<String, BaseFont> BASE_FONTS = new ConcurrentHashMap<>();

    public static PrintFontMapper createInstance() {
        return new PrintFontMapper();
    }

    @Override
    public BaseFont awtToPdf(Font font) {
        IFontService service = ExecuteService.getFontService();
        PrtFont defaultFont = service.getDefaultFont();
        PrtFont prtFont = null;
        for (PrtFont f : service.getFonts()) {
            if (f.getFontName().equals(font.getName()) || f.getFontName().equals(font.getFamily())) {
                prtFont = f;
            }
        }
        // a font read from a print font's file carries the file's own name
        String printFontName = prtFont == null ? KDFont.getPrintFontName(font) : null;
        for (PrtFont f : service.getFonts()) {
            if (f.getFontName().equals(printFontName)) {
                prtFont = f;
            }
        }
        if (prtFont == null) {
            prtFont = defaultFont;
        }
        File file = fontFile(prtFont);
        if (file == null && prtFont != defaultFont) {
            file = fontFile(defaultFont);
        }
        try {
            if (file == null) {
                log.error("打印字体文件不存在：" + prtFont.getFontFileName());
                return BaseFont.createFont();
            }
            String name = file.getPath().toLowerCase().endsWith(".ttc") ? file.getPath() + ",0" : file.getPath();
            BaseFont baseFont = BASE_FONTS.get(name);
            if (baseFont == null) {
                baseFont = BaseFont.createFont(name, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                BASE_FONTS.put(name, baseFont);
            }
            return baseFont;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The font's file in the font folder, fetched or restored there; null when there is none.
     */
    private static File fontFile(PrtFont prtFont) {
        File file = KDFont.getFontFile(prtFont);
        return file != null && file.exists() ? file : null;
    }

    @Override
    public Font pdfToAwt(BaseFont font, int size) {
        return new Font(font.getPostscriptFontName(), Font.PLAIN, size);
    }
}
