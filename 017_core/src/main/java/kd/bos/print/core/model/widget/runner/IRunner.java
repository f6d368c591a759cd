/*
 * Contract for the object that lays out a widget. setWidget binds the widget, the relative context
 * is set or read, execute runs the widget with a helper, and executeChildren takes a container
 * with its children. The three output methods each receive the output copy of the widget.
 */
package kd.bos.print.core.model.widget.runner;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

/**
 * Lays out one widget onto the pages of its relative context.
 */
public interface IRunner {
    void setWidget(IPrintWidget widget);

    RelativeContext getRelativeContext();

    void setRelativeContext(RelativeContext relativeContext);

    void beginOutput(AbstractPrintWidget outputWidget);

    void cacheOutput(AbstractPrintWidget outputWidget);

    void endOutput(AbstractPrintWidget outputWidget);

    void execute(IWidgetExecuteHelper helper);

    void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> children);

    IWidgetExecuteHelper getWidgetHelper();
}
