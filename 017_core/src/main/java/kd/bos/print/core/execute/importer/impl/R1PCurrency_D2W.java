/*
 * Converts a designer currency object into a PWCurrency print widget through the createWidget and
 * importSpecial overrides of AR1PNode_D2W. createWidget returns an empty widget, and importSpecial
 * then copies the binding, digit-splitting, zero-handling and currency display settings from the
 * design node onto it.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.CurrencyObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWCurrency;

public class R1PCurrency_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWCurrency();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        // Both casts assume the caller pairs a CurrencyObject with the widget made by
        // createWidget; any other pairing throws ClassCastException.
        CurrencyObject node = (CurrencyObject) design;
        PWCurrency widgetCurrency = (PWCurrency) widget;
        widgetCurrency.setDatasource(node.getDatasource());
        widgetCurrency.setBindField(node.getBindField());
        widgetCurrency.setDivideCharNums(node.getDivideCharNums());
        widgetCurrency.setDivideModel(node.getDivideModel());
        // Uppercase, currency visibility, currency code and symbol go onto the widget's format
        // description object, not onto the widget itself.
        widgetCurrency.getFormatDescription().setUppercase(node.isUppercase());
        widgetCurrency.setIgnoreZero(node.isIgnoreZero());
        widgetCurrency.setIgnoreTailZero(node.isIgnoreTailZero());
        widgetCurrency.getFormatDescription().setShowCurrency(node.isShowCurrency());
        widgetCurrency.getFormatDescription().setCurrencyCode(node.getCurrencyCode());
        widgetCurrency.getFormatDescription().setCurrencySymbol(node.getCurrencySymbol());
    }
}
