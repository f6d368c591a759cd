package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.model.ui.component.IPainter;

/**
 * A page or a grid: its painters go on the paper, placed relative to it.
 */
public class Canvas_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsContainer();
    }

    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        exportChildren(painter, xlsObj);
    }
}
