package com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.impl;

import com.dornemex.bos.ctrl.print.ui.component.IPainter;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.view.R1PLabelCell;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.IPrintWidget;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.PWCurrency;

public class R1PCurrency_W2V extends StringNode_W2V {

    protected void exportSpecial(IPrintWidget widget, IPainter view) {
        super.exportSpecial(widget, view);

        // Only an R1PLabelCell view is changed, and the widget must be a PWCurrency. Currency
        // column support follows the lower-number format flag.
        if (view instanceof R1PLabelCell) {
            PWCurrency widgetCurrency = (PWCurrency) widget;
            R1PLabelCell labelCell = (R1PLabelCell) view;
            labelCell.setCurrencyColumnSupport(widgetCurrency.getFormatDescription().isLowerNumber());
        }
    }
}
