package kd.bos.print.core.ctrl.print.printjob;

import kd.bos.print.core.ctrl.kdf.form2.ui.INotePageProvider;
import kd.bos.print.core.ctrl.print.IVariantParser;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;

/**
 * One report to print: where its pages come from, how delayed variables on them are filled, and
 * its paper settings.
 */
public interface IPrintJob {
    PrintJobConfig getConfig();

    INotePageProvider getPageProvider();

    void setPageProvider(INotePageProvider pageProvider);

    IVariantParser getVariantParser();

    void setVariantParser(IVariantParser variantParser);
}
