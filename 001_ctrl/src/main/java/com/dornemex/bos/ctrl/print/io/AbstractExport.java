package com.dornemex.bos.ctrl.print.io;

/**
 * The old engine's exports (a workbook of the pages): an output the printer control's IO manager
 * hands the papers of its jobs to, as the print framework's own exports.
 */
public abstract class AbstractExport extends kd.bos.print.core.ctrl.print.io.AbstractExport {
}
