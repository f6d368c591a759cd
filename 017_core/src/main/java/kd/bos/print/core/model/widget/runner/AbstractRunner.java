/*
 * Base class for widget runners, holding the widget being output, the execute helper and the
 * shared RelativeContext. The output sequence is beginOutput, cacheOutput, endOutput, and only
 * canvas widgets touch the RelativeContext. endOutput clears the widget reference, so setWidget
 * must be called before each run. getDataHelper picks which data helper a widget reads: blank-row
 * helper, then the widget's own context helper, then a wrapper for data held over across pages,
 * then the default.
 */
package kd.bos.print.core.model.widget.runner;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.BlankRowDataHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataHelperWrapper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.util.StringUtils;

/**
 * 顶层抽象类
 */
public abstract class AbstractRunner<T extends AbstractPrintWidget> implements IRunner {

    /**
     * Set by setWidget and cleared to null by endOutput.
     */
    protected IPrintWidget outputWidget;

    /**
     * Not assigned in this class; BarcodeRunner assigns it at the start of execute.
     */
    protected IWidgetExecuteHelper helper;

    protected RelativeContext relativeContext;

    protected T getOutputWidget() {
        // Unchecked cast: a widget of the wrong type only fails where the caller uses the result.
        return (T)outputWidget;
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        if (outputWidget.isCanvasWidget()) {
            // 非画布项，不会干扰relativeContext
            // 起头记录位置
            getRelativeContext().recordPosition(outputWidget);
            // The start position is recorded for every canvas widget, while the relative scan
            // happens only for widgets printed at their natural place.
            PrintAtPage atPage = outputWidget.getPrintAtPage();
            if (atPage == PrintAtPage.Nature) {
                getRelativeContext().scanRelative(outputWidget);
            }
        }
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        if (outputWidget.isCanvasWidget()) {
            // 画布项才会受到打印在
            PrintAtPage atPage = outputWidget.getPrintAtPage();
            // Widgets bound to a specific page code are registered under that code for later
            // placement; natural and first-page widgets go straight to the output cache.
            if (atPage != PrintAtPage.Nature && atPage != PrintAtPage.First) {
                getRelativeContext().addWidget(atPage.getCode(), outputWidget);
            } else {
                getRelativeContext().cacheOutPutWidget(outputWidget);
            }
        }
    }

    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        if (outputWidget.isCanvasWidget()) {
            getRelativeContext().recordPosition(outputWidget);
        }
        // Dropping the reference keeps a finished widget from being reused by the next execute
        // call.
        this.outputWidget = null;
    }

    @Override
    public RelativeContext getRelativeContext() {
        return this.relativeContext;
    }

    @Override
    public void setRelativeContext(RelativeContext relativeContext) {
        this.relativeContext = relativeContext;
    }

    @Override
    public void setWidget(IPrintWidget outputWidget) {
        this.outputWidget = outputWidget;
    }

    @Override
    public void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> children) {

    }

    @Override
    public IWidgetExecuteHelper getWidgetHelper() {
        return this.helper;
    }

    /**
     * 获取数据集，方便切换数据集用
     *
     * @param helper
     * @param ds
     * @return
     */
    protected IWidgetExecuteHelper.IDataHelper getDataHelper(IWidgetExecuteHelper helper, String ds) {
        // 处于空行中，向复印纸请求dataHelper
        IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
        // Checked first so that a blank row never reads real data, whatever datasource is asked
        // for.
        if (dataHelper instanceof BlankRowDataHelper) {
            return dataHelper;
        }
        // 处理容器,指定了数据集，走容器dataHelper(局部dataHelper)
        IWidgetExecuteHelper.IDataHelper ctxDataHelper = getOutputWidget().getContext().getDataHelper(ds);
        // A container that set up its own helper for this datasource takes precedence over the
        // global one.
        if (ctxDataHelper != null) {
            return ctxDataHelper;
        }
        // 分页过程，启用宝宝数据集
        if (helper.getDataContext().isOverdoData(ds)) {
            // During pagination, held-over data for this datasource is read through a wrapper
            // around the helper.
            return new DataHelperWrapper(helper, ds);
        }
        return dataHelper;
    }

    public int getHeaderHeight() {
        return getRelativeContext().getHeaderHeight();
    }

    public void setHeaderHeight(int headerHeight) {
        getRelativeContext().setHeaderHeight(headerHeight);
    }

    public int getFooterHeight() {
        return getRelativeContext().getFooterHeight();
    }

    public void setFooterHeight(int footerHeight) {
        getRelativeContext().setFooterHeight(footerHeight);
    }

    // 是否是数字
    protected boolean isNumeric(String num) {
        // Every hyphen is removed, then spaces are trimmed: "-12 " becomes "12" and passes, and
        // null or empty input returns false.
        if (num == null || StringUtils.isEmpty(num)) {
            return false;
        }
        // 处理负数
        if (num.startsWith("-")) {
            num = num.replace("-", "");
        }
        // 处理前后空格的问题
        num = num.trim();
        return StringUtils.isNumeric(num);
    }
}
