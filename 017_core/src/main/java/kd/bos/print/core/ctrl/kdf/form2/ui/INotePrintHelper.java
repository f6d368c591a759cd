package kd.bos.print.core.ctrl.kdf.form2.ui;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;

/**
 * Turns a template model into a print job of a printer control.
 */
public interface INotePrintHelper {
    /**
     * Cross print leaves packing pages onto papers to the printer, across the jobs.
     */
    void setCrossPrint(boolean crossPrint);

    void setPrinterCtrl(KDPrinter printer);

    IPrintJob createPrintJob(Object templateModel);
}
