/*
 * Lays out a page by executing its children in vertical order. Headers and footers come first,
 * then every-page widgets, then ordinary ones. Header and footer heights are stored on the runner
 * as those widgets pass. Each child's container height is then reduced by the footer height, so
 * body content stays above the footer. Every child is marked as a canvas widget and shares the
 * page's relative context, and begin, sizing and execute run for it in that order.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PrintAtPage;

/**
 * 页执行器
 *
 */
public class PageRunner extends AbstractRunner<PWPage> {

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        this.helper = helper;
        PWPage outputWidget = getOutputWidget();
        executeChildren(outputWidget, outputWidget.getChildren());
    }

    @Override
    public void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> childs) {
        // Children are always taken from the page widget itself and sorted into a new list,
        // leaving the page's own child order untouched.
        List<AbstractPrintWidget> children = getOutputWidget().getChildren();
        double containerHeight = container.getRectangle().getHeight();
        children = children.stream().sorted((first, second) -> {
            double aNum = getSortNum(first, containerHeight);
            double bNum = getSortNum(second, containerHeight);
            // 相等时保持原有顺序
            return Double.compare(aNum, bNum);
        }).collect(Collectors.toList());
        for (AbstractPrintWidget widget : children) {
            // Headers and footers are both PWFooter; only the type string tells them apart, and
            // any type other than Header counts as a footer.
            if (widget instanceof PWFooter) {
                String type = widget.getType();
                if ("Header".equals(type)) {
                    setHeaderHeight(widget.getRectangle().height);
                } else {
                    setFooterHeight(widget.getRectangle().height);
                }
            }
            IRunner runner = widget.getRunner();
            runner.setRelativeContext(getRelativeContext());
            widget.setCanvasWidget(Boolean.TRUE);
            runner.beginOutput(widget);
            doBeforeExecuteChildren(widget);
            runner.execute(helper);
        }
    }

    private double getSortNum(AbstractPrintWidget widget, double containerHeight) {
        if (widget instanceof PWFooter) {
            // On a page 1000 high, headers and footers sort at -1010, ahead of every-page widgets
            // (no lower than -1000 for y ≥ 0), which in turn sort ahead of ordinary widgets at
            // their plain y.
            return -(containerHeight + 10); // 让页眉页脚最先执行
        }
        if (widget.getPrintAtPage() == PrintAtPage.All) {
            return widget.getRectangle().getY() - containerHeight; // 每页打印的打印项排在普通打印项之前
        }
        return widget.getRectangle().getY();
    }

    /**
     * 执行子项之前，更新容器高宽还有最大的调整高度
     */
    protected void doBeforeExecuteChildren(IPrintWidget output) {
        Rectangle rectangle = getOutputWidget().getRectangle();
        // Footer height is usually known here because footers sort first. A page 1000 high with an
        // 80-high footer gives children 920; unlike the header/footer runner, this method does not
        // shrink children to fit.
        int containerHeight = rectangle.height - getFooterHeight();
        int containerWidth = rectangle.width;
        int maxHeightToAdjust = containerHeight - output.getRectangle().y;

        output.getContext().setContainerWidth(containerWidth);
        output.getContext().setContainerHeight(containerHeight);
        output.getContext().setMaxHeightToAdjust(maxHeightToAdjust);
        output.setContainerHeight(containerHeight);
        output.setContainerWidth(containerWidth);
        output.setMaxHeightToAdjust(maxHeightToAdjust);
    }

}
