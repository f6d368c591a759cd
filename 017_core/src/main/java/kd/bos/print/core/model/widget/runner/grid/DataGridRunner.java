/*
 * Picks one concrete runner for a PWDataGrid when the widget is set and forwards execution and
 * output start to it.
 */
package kd.bos.print.core.model.widget.runner.grid;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.runner.AbstractRunner;

public class DataGridRunner extends AbstractRunner<PWDataGrid> {

    AbstractDataGridRunner runner = null;

    @Override
    public void setWidget(IPrintWidget outputWidget) {
        super.setWidget(outputWidget);
        PWDataGrid outputGrid = getOutputWidget();
        // 根据表格设置选择对应的执行器
        if (outputGrid.isFixedRowAtPage()) {
            runner = new TemplateRunner();
            // 存在每页显示的统计行
        } else if (hasStatRowEveryPage(outputGrid)) {
            runner = new StatRowEveryPageRunner();
        } else if (outputGrid.isTitleRowEveryPage()) {
            runner = new TitleRowEveryPageRunner();
        } else {
            runner = new NormalRunner();
        }
    }

    private boolean hasStatRowEveryPage(PWDataGrid outputGrid) {
        int rowCount = outputGrid.getRowsCount();
        for (int index = 0; index < rowCount; index++) {
            AbstractPWDataGridRow row = outputGrid.getRow(index);
            if (row.getRowType() == 3 && row.isDisplayEveryPage()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        // setWidget must have run first, or the delegate is still null.
        runner.execute(helper);
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        // The delegate gets the same relative context and widget before its own beginOutput, since
        // it produces the output.
        runner.setRelativeContext(getRelativeContext());
        runner.setWidget(outputWidget);
        runner.beginOutput(outputWidget);
    }

}
