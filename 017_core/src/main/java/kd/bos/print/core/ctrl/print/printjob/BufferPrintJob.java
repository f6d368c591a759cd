/*
 * Holds one print job's settings together with the page provider and variant parser set on it. The
 * config is made with the job and never replaced, so settings change through the returned object;
 * provider and parser stay null until set.
 */
package kd.bos.print.core.ctrl.print.printjob;

import kd.bos.print.core.ctrl.kdf.form2.ui.INotePageProvider;
import kd.bos.print.core.ctrl.print.IVariantParser;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;

/**
 * A print job whose pages are buffered by its page provider and read when the printer outputs.
 */
public class BufferPrintJob implements IPrintJob {
    private final PrintJobConfig config = new PrintJobConfig();
    private INotePageProvider pageProvider;
    private IVariantParser variantParser;

    @Override
    public PrintJobConfig getConfig() {
        return config;
    }

    @Override
    public INotePageProvider getPageProvider() {
        // Null until set; KDPrinterIOManager then makes no paper for this job.
        return pageProvider;
    }

    @Override
    public void setPageProvider(INotePageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    @Override
    public IVariantParser getVariantParser() {
        return variantParser;
    }

    @Override
    public void setVariantParser(IVariantParser variantParser) {
        this.variantParser = variantParser;
    }
}
