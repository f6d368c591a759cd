package kd.bos.print.core.ctrl.print.xls.translater;

import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Paper;

/**
 * A paper: every cell printed on it, nested pages and grids included, and how its delayed
 * variables (page total) are filled.
 */
public class Paper_V2X extends AR1PNode_V2X {

    @Override
    protected IXlsNode createXlsNode() {
        return new XlsPaper();
    }

    @Override
    protected void exportSpecial(IPainter painter, IXlsNode xlsObj) {
        ((XlsPaper) xlsObj).setPaintInfo(((Paper) painter).getPainterInfo());
        exportChildren(painter, xlsObj);
    }
}
