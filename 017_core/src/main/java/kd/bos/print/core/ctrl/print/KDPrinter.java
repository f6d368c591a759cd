package kd.bos.print.core.ctrl.print;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.ctrl.print.config.IXmlTranslate;
import kd.bos.print.core.ctrl.print.io.KDPrinterIOManager;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;

/**
 * The printer control: holds the print jobs in the order they were added, the watermark of their
 * pages and the paper mode, and hands their pages to an output through its IO manager.
 */
public class KDPrinter {
    /**
     * Readers of painter kinds the painter XML reader does not know itself, by element name.
     */
    private static final Map<String, IXmlTranslate> PAINTER_XML_TRANSLATES = new ConcurrentHashMap<>();

    private final List<IPrintJob> printJobs = new ArrayList<>();
    private final List<IPrintActionListener> previewListeners = new ArrayList<>();
    private final KDPrinterIOManager ioManager = new KDPrinterIOManager(this);
    private WaterMark waterMark;
    private boolean dynamicPaper;

    /**
     * Drops the jobs and settings of the last output; generators still running are stopped as a
     * closed preview stops them.
     */
    public void clear() {
        for (IPrintActionListener l : previewListeners) {
            l.closePreview();
        }
        previewListeners.clear();
        printJobs.clear();
        waterMark = null;
        dynamicPaper = false;
    }

    public void addPrintJob(IPrintJob job) {
        printJobs.add(job);
    }

    public List<IPrintJob> getPrintJobs() {
        return printJobs;
    }

    public void addPreviewActionListener(IPrintActionListener listener) {
        previewListeners.add(listener);
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }

    /**
     * A dynamic paper is as long as the page printed on it.
     */
    public boolean isDynamicPaper() {
        return dynamicPaper;
    }

    public void setDynamicPaper(boolean dynamicPaper) {
        this.dynamicPaper = dynamicPaper;
    }

    public KDPrinterIOManager getIOManager() {
        return ioManager;
    }

    public static void registerPainterXmlTranslate(String name, IXmlTranslate translate) {
        PAINTER_XML_TRANSLATES.put(name, translate);
    }

    /**
     * The reader registered for a painter element; null for none.
     */
    public static IXmlTranslate getPainterXmlTranslate(String name) {
        return PAINTER_XML_TRANSLATES.get(name);
    }
}
