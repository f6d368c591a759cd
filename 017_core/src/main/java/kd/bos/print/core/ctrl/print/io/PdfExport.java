/*
 * Renders papers as the pages of one PDF through iText, and the calls must come in order: begin
 * creates the document and writer over the stream and sets the title and the watermark event,
 * exportPaper opens or starts one page per paper and draws on it, and end closes the document.
 * Each paper's background and painters are drawn through a Graphics2D laid over the page's direct
 * content. Painting recurses: a painter is moved to its place, drawn by the view its class
 * selects, and a Canvas then has its children drawn by layer.
 */
package kd.bos.print.core.ctrl.print.io;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.model.ui.component.BarCodeCell;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.ImageCell;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.model.ui.view.BarcodeCellView;
import kd.bos.print.core.model.ui.view.BasicPainterView;
import kd.bos.print.core.model.ui.view.ImageCellView;
import kd.bos.print.core.model.ui.view.LabelCellView;

/**
 * Writes papers as the pages of one PDF (iText): each paper is a page of its size, its painters
 * drawn through a PDF graphics whose fonts the print font mapper gives, under the printer's
 * watermark.
 */
public class PdfExport extends AbstractExport {
    private final OutputStream os;
    /**
     * One mapper for the whole export; every page's graphics resolves its fonts through it.
     */
    private final FontMapper fontMapper = PrintFontMapper.createInstance();
    /**
     * Both stay null until begin runs, so exportPaper and end must follow begin.
     */
    private Document document;
    private PdfWriter writer;

    public PdfExport(OutputStream os) {
        this.os = os;
    }

    @Override
    public void begin(String fileNamePre, KDPrinter printer) {
        // paper coordinates are print points, so text is drawn at its point size
        KDFont.setFormDrawing(true);
        document = new Document();
        try {
            writer = PdfWriter.getInstance(document, os);
        } catch (DocumentException e) {
            // The iText message becomes the single argument of the "%s" error code.
            throw new KDException(e, new ErrorCode("print-exception", "%s"), new Object[] {e.getMessage()});
        }
        if (fileNamePre != null) {
            document.addTitle(fileNamePre);
        }
        if (printer.getWaterMark() != null) {
            // Registered before any page opens, so every page the writer ends carries the
            // watermark.
            WatermarkPageEvent event = new WatermarkPageEvent();
            event.setWaterMark(printer.getWaterMark());
            writer.setPageEvent(event);
        }
    }

    @Override
    protected void exportPaper(Paper paper, String fileNamePre, int index) {
        // Set before open or newPage because iText applies a page size to the next page it starts,
        // and papers of one export may differ in size (a dynamic paper's height follows its page).
        document.setPageSize(new Rectangle(paper.getWidth(), paper.getHeight()));
        // The first paper opens the document; each later one starts a new page.
        if (document.isOpen()) {
            document.newPage();
        } else {
            document.open();
        }
        // Marks the page as used, so the next newPage or close keeps it even when nothing is drawn
        // on it.
        writer.setPageEmpty(false);
        PdfContentByte cb = writer.getDirectContent();
        Graphics2D g = cb.createGraphics(paper.getWidth(), paper.getHeight(), fontMapper);
        try {
            drawBackGround(g, paper);
            paintChildren(g, paper, paper.getPainterInfo());
        } finally {
            // Disposing writes the drawn content into the page and runs even when painting throws.
            g.dispose();
        }
    }

    @Override
    public void end() {
        // With no papers the document was never opened; opening it and marking its page used lets
        // close write one blank page instead of a PDF with no pages.
        if (!document.isOpen()) {
            document.open();
            writer.setPageEmpty(false);
        }
        document.close();
    }

    private static void drawBackGround(Graphics2D g, Paper paper) {
        java.awt.Image image = paper.getBackGroundImage();
        if (image == null) {
            return;
        }
        if (paper.getBackGroundFillMode() == PageSetupModel.FILL_STRETCH) {
            // Stretching scales the image to the paper; the int casts drop fractions, e.g. 595.3
            // points become 595.
            g.drawImage(image, 0, 0, (int) paper.getWidth(), (int) paper.getHeight(), null);
        } else {
            g.drawImage(image, 0, 0, null);
        }
    }

    /**
     * Draws a painter at its place in the parent (its own origin at its top left), then the
     * painters it holds, lower layers first.
     */
    static void paint(Graphics2D g, IPainter painter, PainterInfo info) {
        // A copy, so the translation stays with this painter and its children and never reaches
        // its siblings.
        Graphics2D pg = (Graphics2D) g.create();
        try {
            pg.translate(painter.getX(), painter.getY());
            getPainterView(painter).paint(pg, painter, info);
            if (painter instanceof Canvas) {
                // Children are drawn in the translated graphics, so their coordinates count from
                // the canvas's top left.
                paintChildren(pg, (Canvas) painter, info);
            }
        } finally {
            pg.dispose();
        }
    }

    private static void paintChildren(Graphics2D g, Canvas canvas, PainterInfo info) {
        // Sorting a copy leaves the canvas's list untouched, and the stable sort keeps painters of
        // one layer in their list order.
        List<IPainter> children = new ArrayList<>(canvas.getAllPainter());
        children.sort(Comparator.comparingInt(IPainter::getLayer));
        for (IPainter child : children) {
            paint(g, child, info);
        }
    }

    /**
     * Classes are tested in this order; a painter of none of them gets the basic view.
     */
    public static BasicPainterView getPainterView(IPainter painter) {
        if (painter instanceof LabelCell) {
            return LabelCellView.createPainterView();
        }
        if (painter instanceof ImageCell) {
            return ImageCellView.createPainterView();
        }
        if (painter instanceof BarCodeCell) {
            return BarcodeCellView.createPainterView();
        }
        return BasicPainterView.createPainterView();
    }
}
