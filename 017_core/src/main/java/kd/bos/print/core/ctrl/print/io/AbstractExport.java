package kd.bos.print.core.ctrl.print.io;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.model.ui.component.Paper;

/**
 * An output of a printer control's papers (PDF, spreadsheet): the IO manager calls begin, then
 * exportPaper for every paper in print order, then end.
 */
public abstract class AbstractExport {

    public abstract void begin(String fileNamePre, KDPrinter printer);

    protected abstract void exportPaper(Paper paper, String fileNamePre, int index);

    public abstract void end();
}
