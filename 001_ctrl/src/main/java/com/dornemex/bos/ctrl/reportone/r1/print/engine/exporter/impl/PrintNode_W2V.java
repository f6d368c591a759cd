/*
 * Builds the view of an old-engine node by handing the node's widget to the print model's
 * exporter.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.impl;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.AR1PNode_W2V;

import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * The old engine puts out the print model's widgets, so their views come from the print model's
 * exporter.
 */
public class PrintNode_W2V extends AR1PNode_W2V {
	private kd.bos.print.core.execute.exporter.R1PrintW2VExporter exporter;

	@Override
	public IPainter exporting() {
		return createViewt(getNode());
	}

	@Override
	protected IPainter createViewt(IPrintWidget node) {
		// The exporter is made on first use and then reused by this object. A failure to build it
		// surfaces as an unchecked IllegalStateException that keeps the cause.
		if (exporter == null) {
			try {
				exporter = new kd.bos.print.core.execute.exporter.R1PrintW2VExporter();
			} catch (ExportException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return exporter.translate(node);
	}

	@Override
	protected void exportSpecial(IPrintWidget node, IPainter view) {
	}
}
