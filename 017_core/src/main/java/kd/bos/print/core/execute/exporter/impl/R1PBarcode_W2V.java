/*
 * Exports a barcode widget as a BarCodeCell painter. createViewt makes the empty cell, then
 * exportSpecial copies in the settings map the runner left as the widget's output value.
 */
package kd.bos.print.core.execute.exporter.impl;

import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.BarCodeCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.barcode.PWBarcode;

/**
 * Turns a barcode widget into a barcode painter carrying the settings the runner made.
 */
public class R1PBarcode_W2V extends AR1PNode_W2V {

    @Override
    protected IPainter createViewt(IPrintWidget node) {
        return new BarCodeCell();
    }

    @Override
    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        Field value = ((PWBarcode) widget).getOutputValue();
        // Only a map value carries settings; any other value, or none, leaves the cell's config
        // untouched by this call.
        if (value instanceof MapField) {
            ((BarCodeCell) view).setConfig((Map<String, Object>) value.getValue());
        }
    }
}
