/*
 * Runs a header or footer container. Each child widget is marked as printed inside the container
 * and given the shared relative context. It is then sized against the container's bounds and
 * executed with the same helper. Afterwards the container itself is registered under the
 * PrintAtPage.All key in the relative context, and the runner drops its widget reference.
 * beginOutput is empty, so no setup happens before execute.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PrintAtPage;

/**
 * 页眉页脚执行器
 *
 */
public class HeaderFooterRunner extends AbstractRunner<PWFooter> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        // executeChildren reads the stored helper field, so execute must set it before the
        // children run.
        this.helper = helper;
        PWFooter outputWidget = getOutputWidget();
        List<AbstractPrintWidget> children = outputWidget.getChildren();

        if (children != null && children.size() > 0) {
            executeChildren(children);
        }
        cacheOutput(outputWidget);
        endOutput(outputWidget);
    }

    public void executeChildren(List<AbstractPrintWidget> children) {
        for (AbstractPrintWidget widget : children) {
            // 设置成容器内的打印项
            widget.setPrintAtPage(PrintAtPage.InContainer);
            IRunner runner = widget.getRunner();
            // Children share this runner's relative context, so their output is collected in the
            // same pools as the container's.
            runner.setRelativeContext(getRelativeContext());
            // 设置成非画布中的控件，子项按页眉页脚内的位置排版
            widget.setCanvasWidget(Boolean.FALSE);
            // 执行之前要存储参数
            doBeforeExecuteChildren(widget);
            // Sizing runs just before each child executes, so the child sees the container limits
            // when it lays itself out.
            runner.execute(helper);
        }
    }

    /**
     * 执行子项之前，限制子项高度，更新容器高宽还有最大的调整高度
     */
    protected void doBeforeExecuteChildren(IPrintWidget output) {
        Rectangle rectangle = getOutputWidget().getRectangle();
        int containerHeight = rectangle.height;
        int containerWidth = rectangle.width;
        // Space left below the child's top edge; a child taller than this is shrunk. For example,
        // a container 100 high with a child at y=70 and height 50 cuts the child to 30.
        int maxHeightToAdjust = containerHeight - output.getRectangle().y;
        if (maxHeightToAdjust < output.getRectangle().getHeight()) {
            output.getRectangle().setSize(output.getRectangle().width, maxHeightToAdjust);
        }

        output.getContext().setContainerWidth(containerWidth);
        output.getContext().setContainerHeight(containerHeight);
        output.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        output.setContainerHeight(containerHeight);
        output.setContainerWidth(containerWidth);
        output.setMaxHeightToAdjust(maxHeightToAdjust);
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {

    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        // Keyed by the every-page code, so scanYFromEveryPagePool in the relative context finds
        // this container among the every-page widgets.
        getRelativeContext().addWidget(PrintAtPage.All.getCode(), outputWidget);
    }

    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        // Drops the reference to the finished widget once it has been cached.
        this.outputWidget = null;
    }
}
