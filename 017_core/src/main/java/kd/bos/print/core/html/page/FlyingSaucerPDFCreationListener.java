package kd.bos.print.core.html.page;

import com.lowagie.text.pdf.PdfPageEventHelper;

import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.pdf.PDFCreationListener;

/**
 * Registers a page event with the PDF writer of an HTML rendering before its document opens.
 */
public class FlyingSaucerPDFCreationListener implements PDFCreationListener {
    private final PdfPageEventHelper pageEvent;

    public FlyingSaucerPDFCreationListener(PdfPageEventHelper pageEvent) {
        this.pageEvent = pageEvent;
    }

    @Override
    public void preOpen(ITextRenderer renderer) {
        renderer.getWriter().setPageEvent(pageEvent);
    }

    @Override
    public void preWrite(ITextRenderer renderer, int pageCount) {
    }

    @Override
    public void onClose(ITextRenderer renderer) {
    }
}
