/*
 * Exports a currency widget like a string widget. When the resulting view is an R1PLabelCell, it
 * enables currency-column support exactly when the widget's format description reports
 * isLowerNumber. The cast assumes the node is a PWCurrency.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWCurrency;

public class R1PCurrency_W2V extends StringNode_W2V {

    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        super.exportSpecial(widget, view);

        if (view instanceof R1PLabelCell) {
            PWCurrency widgetCurrency = (PWCurrency) widget;
            R1PLabelCell labelCell = (R1PLabelCell) view;
            labelCell.setCurrencyColumnSupport(widgetCurrency.getFormatDescription().isLowerNumber());
        }
    }
}
