package kd.bos.print.core.execute.exporter.html;

import kd.bos.print.core.execute.exporter.AR1PNode2HTML;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * Writes a widget with no translator of its own (a header or footer) as a block holding its
 * children's HTML.
 */
public class R1PHeader2HTML extends AR1PNode2HTML {

    @Override
    protected void exportChildren(IPrintWidget widget) {
        if (widget instanceof IPrintWidgetContainer && ((IPrintWidgetContainer) widget).hasChildren()) {
            for (Object child : ((IPrintWidgetContainer) widget).getChildren()) {
                IPrintWidget childWidget = (IPrintWidget) child;
                if (childWidget.isPrintable()) {
                    addContent(getExporter().translate(childWidget, getExporter().getExecuteHelper(), true));
                }
            }
        }
    }

    @Override
    protected String exportSpecial(IPrintWidget widget) {
        exportChildren(widget);
        return "";
    }
}
