/*
 * Translates a text painter into a label cell, picking the variant kind when the node is a
 * VariantLabelCell, and copies the painter's text into it.
 */
package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsVariantCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;

/**
 * A text; one holding delayed variables (page number, page total) is filled when it is written.
 */
public class LabelCell_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        // Whichever kind is made here, exportSpecial later casts it to XlsLabelCell.
        return getNode() instanceof VariantLabelCell ? new XlsVariantCell() : new XlsLabelCell();
    }

    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        ((XlsLabelCell) xlsObj).setValue(((LabelCell) painter).getText());
    }
}
