package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * What the runners use while they lay out widgets: data, formulas and delayed variables.
 */
public interface IWidgetExecuteHelper {
    IDataHelper getDataHelper();

    void setDataHelper(IDataHelper dataHelper);

    /**
     * Records a widget under its id, so formulas can refer to it.
     */
    void markOutputId(IPrintWidget widget);

    /**
     * The formula's value; its type depends on the formula.
     */
    Object runFormula(IPrintWidget widget, String formula);

    DelayVarProvider getDelayVarProvider();

    DataUsingContext getDataContext();

    /**
     * Reads the data sources by name.
     */
    interface IDataHelper {
        R1PDataVisitor getDataVisitor(String ds);

        int getRowsCount(String ds);

        /**
         * True when the helper answers for the row its context is at, not for the whole source.
         */
        boolean isContextRelative();

        Field getFieldValue(String ds, String field);

        byte[] getImageByte(String imageKey);
    }
}
