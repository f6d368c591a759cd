package kd.bos.print.core.model.widget.barcode.painter;

/**
 * Paints the bars of an encoded one-dimensional barcode.
 */
public abstract class BaseBarPainter {
    public abstract void doPaint(BarcodeContext barcodeContext);
}
