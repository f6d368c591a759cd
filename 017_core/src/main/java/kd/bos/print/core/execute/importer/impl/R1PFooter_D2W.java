/*
 * Imports a header or footer band as a PWFooter widget. The base class's importChildren imports
 * the band's contained objects as its children.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;

/**
 * Imports a page header or footer band with the objects inside it.
 */
public class R1PFooter_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWFooter();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        // The design must be an IContainer, or the cast throws.
        importChildren((IContainer) design, (PWFooter) widget);
    }
}
