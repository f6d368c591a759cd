/*
 * Imports a barcode design object as a PWBarcode widget. createWidget makes the widget, and
 * importSpecial hands it the design object and the data source it is bound to.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Imports a barcode or QR code; the widget keeps the design object for the runner.
 */
public class R1PBarcode_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWBarcode();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        // Both casts expect a BarcodeObject and the widget from createWidget; any other type
        // throws ClassCastException.
        BarcodeObject node = (BarcodeObject) design;
        PWBarcode barcode = (PWBarcode) widget;
        barcode.setBarcodeObject(node);
        barcode.setDatasource(node.getDatasource());
    }
}
