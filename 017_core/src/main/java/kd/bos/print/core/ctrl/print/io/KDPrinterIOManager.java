package kd.bos.print.core.ctrl.print.io;

import java.io.OutputStream;
import java.util.Iterator;

import javax.print.attribute.Size2DSyntax;

import kd.bos.print.core.ctrl.kdf.form2.ui.INotePageProvider;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.control.PaperInfo;
import kd.bos.print.core.ctrl.print.printjob.IEconomizePrint;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.ui.component.Paper;

/**
 * Collects the pages of a printer control's jobs onto papers and hands them to an output. A paper
 * has the size of its job's media (sizes in print points, 1/72 inch); its page sits inside the
 * margins. A job whose page provider leaves packing to the printer (cross print with economize
 * paper) gets several pages per paper, across then down, with the provider's gaps.
 */
public class KDPrinterIOManager {
    private static final float POINTS_PER_MM = 72f / 25.4f;

    private final KDPrinter printer;

    public KDPrinterIOManager(KDPrinter printer) {
        this.printer = printer;
    }

    public void exportToPdf(String name, OutputStream os) {
        export(new PdfExport(os), name);
    }

    public void export(AbstractExport exporter, String name) {
        exporter.begin(name, printer);
        int index = 0;
        for (IPrintJob job : printer.getPrintJobs()) {
            for (Iterator<Paper> it = papers(job); it.hasNext(); ) {
                exporter.exportPaper(it.next(), name, index++);
            }
        }
        exporter.end();
    }

    /**
     * The papers of a job, made while its pages are read (a page still being laid out is waited
     * for).
     */
    Iterator<Paper> papers(IPrintJob job) {
        return new PaperIterator(job);
    }

    private final class PaperIterator implements Iterator<Paper> {
        private final INotePageProvider provider;
        private final PaperInfo paperInfo = new PaperInfo();
        private final PainterInfo painterInfo;
        private final PageSetupModel pageSetup;
        private final IEconomizePrint economize;
        private final float width;
        private final float height;
        private final float left;
        private final float top;
        private final float right;
        private final float bottom;
        private int pageIndex;
        private Page pending;

        PaperIterator(IPrintJob job) {
            provider = job.getPageProvider();
            painterInfo = new PainterInfo(job.getVariantParser());
            PrintJobConfig config = job.getConfig();
            pageSetup = config.getPageSetupModel();
            float[] size = config.getPaperSize(Size2DSyntax.MM);
            width = size[0] * POINTS_PER_MM;
            height = size[1] * POINTS_PER_MM;
            left = config.getLeftMargin(Size2DSyntax.MM) * POINTS_PER_MM;
            top = config.getBodyTopMargin(Size2DSyntax.MM) * POINTS_PER_MM;
            right = config.getRightMargin(Size2DSyntax.MM) * POINTS_PER_MM;
            bottom = config.getBodyBottomMargin(Size2DSyntax.MM) * POINTS_PER_MM;
            economize = provider instanceof IEconomizePrint && ((IEconomizePrint) provider).isEconomizePaper()
                    ? (IEconomizePrint) provider : null;
            pending = nextPage();
        }

        private Page nextPage() {
            return provider == null ? null : provider.get(pageIndex++, paperInfo);
        }

        @Override
        public boolean hasNext() {
            return pending != null;
        }

        @Override
        public Paper next() {
            Paper paper = new Paper();
            paper.setPainterInfo(painterInfo);
            paper.setBackGroundImage(pageSetup.getBackGround(), pageSetup.getBackGroundFillMode());
            if (economize == null) {
                Page page = pending;
                page.setPainterLocation(left, top);
                paper.addPainter(page);
                float paperHeight = printer.isDynamicPaper() ? top + page.getHeight() + bottom : height;
                paper.setPainterBounds(0, 0, width, paperHeight);
                pending = nextPage();
            } else {
                pack(paper);
                paper.setPainterBounds(0, 0, width, height);
            }
            return paper;
        }

        /**
         * Places pages from the pending one on: across while they fit the body's width (when packing
         * across), then in a new row below while rows fit its height (when packing down).
         */
        private void pack(Paper paper) {
            float bodyWidth = width - left - right;
            float bodyHeight = height - top - bottom;
            float x = 0;
            float y = 0;
            float rowHeight = 0;
            boolean first = true;
            while (pending != null) {
                Page page = pending;
                cutBlankTail(page);
                if (!first) {
                    boolean across = economize.isHorEconomizePaper() && x + page.getWidth() <= bodyWidth
                            && y + page.getHeight() <= bodyHeight;
                    if (!across) {
                        float nextY = y + rowHeight + economize.getVerSpace();
                        if (!economize.isVerEconomizePaper() || nextY + page.getHeight() > bodyHeight) {
                            return;
                        }
                        x = 0;
                        y = nextY;
                        rowHeight = 0;
                    }
                }
                page.setPainterLocation(left + x, top + y);
                paper.addPainter(page);
                x += page.getWidth() + economize.getHorSpace();
                rowHeight = Math.max(rowHeight, page.getHeight());
                first = false;
                pending = nextPage();
            }
        }

        /**
         * Shrinks a page to the painters on it, so small pages take no more room than they use.
         */
        private void cutBlankTail(Page page) {
            float maxRight = 0;
            float maxBottom = 0;
            for (IPainter p : page.getAllPainter()) {
                maxRight = Math.max(maxRight, p.getX() + p.getWidth());
                maxBottom = Math.max(maxBottom, p.getY() + p.getHeight());
            }
            page.setPainterSize(Math.min(page.getWidth(), maxRight), Math.min(page.getHeight(), maxBottom));
        }
    }
}
