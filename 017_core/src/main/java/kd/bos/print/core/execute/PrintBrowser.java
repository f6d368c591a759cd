/*
 * Prepares a buffered print job for a runtime print model. createPrintJob generates all pages into
 * an R1PrintPageProvider on the calling thread. It then builds a BufferPrintJob that reads pages
 * from that provider, registers it with the printer control, and fills its config with margins,
 * paper size and orientation from the model's print info. Generater does the page work: it stores
 * page size and print info in HtmlContext, then asks the provider for pages sized to the printable
 * area. An asynchronous path runs Generater on its own thread instead and stops the provider when
 * the preview closes.
 */
package kd.bos.print.core.execute;

import com.lowagie.text.Rectangle;

import java.awt.Dimension;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.kdf.form2.ui.AbstractNotePrint;
import kd.bos.print.core.ctrl.print.IPrintActionListener;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.attribute.FreeMediaSize;
import kd.bos.print.core.ctrl.print.config.attribute.MediaSizeNameExtend;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.printjob.BufferPrintJob;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.utils.HTMLUtils;
import kd.bos.print.core.utils.HtmlContext;

public class PrintBrowser extends AbstractNotePrint {
    private static final Log log = LogFactory.getLog(PrintBrowser.class);
    /**
     * Copied into each page provider when the provider is made, so setCrossPrint must be called
     * before createPrintJob to take effect.
     */
    private boolean isCrossPrint = false;

    public PrintBrowser() {
    }


    private R1PrintPageProvider createPageProvider(int forceStopPages) {
        R1PrintPageProvider pageProvider = new R1PrintPageProvider();
        pageProvider.setPagesOfForceStop(forceStopPages);
        pageProvider.setCrossPrint(this.isCrossPrint);
        return pageProvider;
    }

    /**
     * On the sync path a data error is only logged, so the caller goes on to build a job from
     * whatever the provider holds.
     */
    private void generate(RuntimeModel runtimeModel, boolean sync, R1PrintPageProvider pageProvider) {

        Generater generater = new Generater(pageProvider, runtimeModel);
        if (sync) {
            try {
                generater.generate();
            } catch (R1PrintDataException e) {
                log.error(e);
            }
        } else {
            Thread thread = new Thread(generater, "R1-Print Engine");
            // The close listener is added before the thread starts, so a preview closed during
            // generation force-stops the provider.
            this.getPrinterCtrl().addPreviewActionListener(new IPrintActionListener() {
                public void beforePrintOrPreview() {
                }

                public void beforePreview() {
                }

                public void beforePrint() {
                }

                public void closePreview() {
                    generater.stopPageProvider();
                }
            });
            thread.start();
        }

    }


    public IPrintJob createPrintJob(Object templateModel) {
        RuntimeModel runtimeModel = (RuntimeModel) templateModel;
        // The provider gets 100000 as its force-stop page count and is filled synchronously, so
        // generation has finished before the job is built.
        R1PrintPageProvider pageProvider = this.createPageProvider(100000);
        this.generate(runtimeModel, true, pageProvider);
        ReportModel mo = runtimeModel.getReportModel();
        R1PrintInfo pi = mo.getR1PrintInfo();
        return this.createPrintJob(mo, pi, pageProvider);
    }

    private IPrintJob createPrintJob(ReportModel model, R1PrintInfo pi, R1PrintPageProvider pageProvider) {
        IPrintJob prtJob = new BufferPrintJob();
        log.info("创建打印任务--");
        prtJob.setPageProvider(pageProvider);

        this.getPrinterCtrl().addPrintJob(prtJob);


        this.makePrintJobConfig(pi, prtJob.getConfig());

        // The job parses variants with the same provider's delay variable provider.
        prtJob.setVariantParser(pageProvider.getDelayVarProvider());

        return prtJob;
    }

    private void makePrintJobConfig(R1PrintInfo pi, PrintJobConfig pjc) {

        pjc.getPrintRequestAttributeSet().add(PageIntervalInfo.getDefault());

        int leftMagin = pi.getMarginLeft();
        int rightMagin = pi.getMarginRight();
        int topMagin = pi.getMarginTop();
        int bottomMagin = pi.getMarginBottom();


        // Print-info margins are treated as tenths of a millimetre. Integer division by 10 drops
        // the remainder, so 155 becomes 15 mm, and any negative value becomes 0.
        pjc.setLeftMargin(leftMagin < 0 ? 0 : leftMagin / 10, MediaSize.MM);
        pjc.setRightMargin(rightMagin < 0 ? 0 : rightMagin / 10, MediaSize.MM);
        pjc.setBodyTopMargin(topMagin < 0 ? 0 : topMagin / 10, MediaSize.MM);
        pjc.setBodyBottomMargin(bottomMagin < 0 ? 0 : bottomMagin / 10, MediaSize.MM);

        log.info(String.format("当前边距赋值为 上：%d  左：%d  底：%d  右：%d ", topMagin, leftMagin, bottomMagin, rightMagin));


        MediaSizeName msn = null;


        if (!pi.isCustomPaper()) {
        }

        this.getPrinterCtrl().setDynamicPaper(pi.isDynamicPaper());
        int oriWidth = pi.getCustomWidth();
        int oriHeight = pi.getCustomHeight();

        this.getPrinterCtrl().setDynamicPaper(pi.isDynamicPaper());
        // Width and height use float division: 2975 gives 297.5. Dynamic paper uses a fixed
        // height of 65535.
        float width = (float) oriWidth / 10.0F;
        float height = pi.isDynamicPaper() ? 65535.0F : (float) oriHeight / 10.0F;
        // If the size registered for this media name is a FreeMediaSize, it is updated in place.
        // If none is registered, a FreeMediaSize is built for the name from the same width and
        // height.
        MediaSizeNameExtend media = MediaSizeNameExtend.create();
        MediaSize ms = MediaSize.getMediaSizeForName(media);
        if (ms instanceof FreeMediaSize) {
            ((FreeMediaSize) ms).setXY(width, height, MediaSize.MM);
        } else if (ms == null) {
            new FreeMediaSize(width, height, MediaSize.MM, media);
        }

        pjc.addAttribute(media);
        // Only a value equal to LANDSCAPE, ignoring case, gives landscape; null or any other value
        // gives portrait.
        if ("LANDSCAPE".equalsIgnoreCase(pi.getOrientation())) {
            pjc.addAttribute(OrientationRequested.LANDSCAPE);
        } else {
            pjc.addAttribute(OrientationRequested.PORTRAIT);
        }

    }


    public void setCrossPrint(boolean isCrossPrint) {
        this.isCrossPrint = isCrossPrint;
    }

    private static class Generater implements Runnable {
        private R1PrintPageProvider pageProvider;
        private RuntimeModel runtimeModel;

        public Generater(R1PrintPageProvider pp, RuntimeModel mo) {
            this.pageProvider = pp;
            this.runtimeModel = mo;
        }

        /**
         * On the background thread, any throwable is logged and then reported to the provider
         * through errorForceStopped.
         */
        public void run() {
            try {
                this.generate();
            } catch (Throwable t) {
                PrintBrowser.log.error("R1-Print引擎执行线程未捕获的异常", t);
                this.pageProvider.errorForceStopped();
            }

        }

        /**
         * Called directly on the sync path and through run on the async one. It sets HtmlContext
         * before the provider generates pages.
         */
        public void generate() throws R1PrintDataException {
            R1PrintInfo pi = this.runtimeModel.getReportModel().getR1PrintInfo();
            Rectangle pageSize = HTMLUtils.getPageSize(pi);
            HtmlContext.get().setPageSize(pageSize);
            HtmlContext.get().setPrintInfo(pi);

            Dimension dim = pi.getPrintableAreaSize();
            // Dynamic paper replaces the printable height with 10000 and keeps the width.
            if (pi.isDynamicPaper()) {
                dim.height = 10000;
            }

            this.pageProvider.generate(this.runtimeModel, dim.width, dim.height);
        }

        public void stopPageProvider() {
            this.pageProvider.forceStop();
        }
    }
}
