/*
 * Loads a PDF with PDFBox and fills parallel lists, each indexed by page number minus one:
 * extracted text, stroked characters, media box, font names and the count of image objects. It
 * also reads the document's title from its information dictionary. Each page is extracted on its
 * own by narrowing the text stripper to that page.
 */
package kd.bos.print.core.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Reads a PDF back (PDFBox): its pages' sizes, texts and fonts.
 */
public final class PdfPages {
    public final List<String> texts = new ArrayList<>();
    public final List<PDRectangle> sizes = new ArrayList<>();
    public final List<List<String>> fonts = new ArrayList<>();
    public final List<Integer> images = new ArrayList<>();
    /** Per page, the characters drawn stroked as well as filled (bold faked by the renderer). */
    public final List<String> stroked = new ArrayList<>();
    public String title;

    private PdfPages() {
    }

    public static PdfPages read(byte[] pdf) {
        PdfPages result = new PdfPages();
        try (PDDocument doc = PDDocument.load(pdf)) {
            result.title = doc.getDocumentInformation().getTitle();
            StringBuilder stroked = new StringBuilder();
            // The subclass sees every character the stripper processes and keeps those whose
            // rendering mode includes stroking.
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition text) {
                    super.processTextPosition(text);
                    if (getGraphicsState().getTextState().getRenderingMode().isStroke()) {
                        stroked.append(text.getUnicode());
                    }
                }
            };
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                // Setting start and end to the same page limits getText to that one page.
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                // The stroked buffer is shared across pages, so it is emptied before each
                // extraction and copied right after.
                stroked.setLength(0);
                result.texts.add(stripper.getText(doc));
                result.stroked.add(stroked.toString());
                // getPage counts from zero while the loop counts from one.
                PDPage page = doc.getPage(i - 1);
                result.sizes.add(page.getMediaBox());
                List<String> names = new ArrayList<>();
                // Lists only the fonts in the page's own resources, by each font's name.
                for (org.apache.pdfbox.cos.COSName name : page.getResources().getFontNames()) {
                    names.add(page.getResources().getFont(name).getName());
                }
                result.fonts.add(names);
                int images = 0;
                for (org.apache.pdfbox.cos.COSName name : page.getResources().getXObjectNames()) {
                    if (page.getResources().isImageXObject(name)) {
                        images++;
                    }
                }
                result.images.add(images);
            }
        } catch (IOException e) {
            // Wraps the IOException in an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return result;
    }

    public int count() {
        return texts.size();
    }
}
