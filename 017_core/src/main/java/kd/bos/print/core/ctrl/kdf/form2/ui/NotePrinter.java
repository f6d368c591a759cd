package kd.bos.print.core.ctrl.kdf.form2.ui;

import kd.bos.print.core.ctrl.print.KDPrinter;

/**
 * Owns one printer control, kept for the life of this object.
 */
public class NotePrinter {
    private final KDPrinter printer = new KDPrinter();

    public KDPrinter getPrinter() {
        return printer;
    }
}
