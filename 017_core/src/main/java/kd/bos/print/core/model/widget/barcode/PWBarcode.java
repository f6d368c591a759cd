/*
 * Barcode widget model holding the designer's BarcodeObject and a data source name. copy places
 * both on the superclass's copy.
 */
package kd.bos.print.core.model.widget.barcode;

import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A barcode or QR code; its output value is the code's drawing settings.
 */
public class PWBarcode extends AbstractPrintWidget implements IDatasourceSupport {
    private BarcodeObject barcodeObject;
    private String datasource;

    /**
     * barcodeObject is shared by reference with the copy, so changing its contents through one
     * widget shows in the other.
     */
    @Override
    public IPrintWidget copy() {
        PWBarcode w = (PWBarcode) super.copy();
        w.barcodeObject = barcodeObject;
        w.datasource = datasource;
        return w;
    }

    public BarcodeObject getBarcodeObject() {
        return barcodeObject;
    }

    public void setBarcodeObject(BarcodeObject barcodeObject) {
        this.barcodeObject = barcodeObject;
    }

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }
}
