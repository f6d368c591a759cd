package kd.bos.print.core.ctrl.kdf.form2.ui;

import kd.bos.print.core.ctrl.print.KDPrinter;

/**
 * A print helper bound to the printer control its jobs are added to.
 */
public abstract class AbstractNotePrint implements INotePrintHelper {
    private KDPrinter printerCtrl;

    public KDPrinter getPrinterCtrl() {
        return printerCtrl;
    }

    @Override
    public void setPrinterCtrl(KDPrinter printerCtrl) {
        this.printerCtrl = printerCtrl;
    }
}
