/*
 * Converts a designer text object into a plain PWText widget through the createWidget and
 * importSpecial overrides of AR1PNode_D2W. importSpecial sets the datasource and bind field, then
 * dTextProp2W copies the text, number and currency formatting from the design.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;

public class R1PText_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWText();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        TextObject node = (TextObject) design;
        PWText widgetText = (PWText) widget;
        String ds = node.getDatasource();
        widgetText.setDatasource(ds);
        widgetText.setBindField(node.getBindField());
        dTextProp2W(widgetText, node);
    }

    /**
     * Package-visible; the data grid and layout grid importers also call it for their cells,
     * passing the widget cell as the PWText and the design cell as the ITextSupport source. The
     * negative-number type comes from getNativeType.
     */
    static void dTextProp2W(PWText widgetText, ITextSupport textSupport) {
        widgetText.setDivideCharNums(textSupport.getDivideCharNums());
        widgetText.setDivideModel(textSupport.getDivideModel());
        widgetText.setIgnoreZero(textSupport.isIgnoreZero());
        widgetText.setIgnoreTailZero(textSupport.isIgnoreTailZero());
        widgetText.setTextFormat(textSupport.getTextFormat());
        widgetText.setAdjustHeight(textSupport.isAdjustHeight());

        // 币别和数字格式化
        widgetText.setCurrencyFormat(textSupport.getCurrencyFormat());
        widgetText.setFormat(textSupport.getFormat());
        widgetText.setPrecision(textSupport.getPrecision());
        widgetText.setThousandSplit(textSupport.isThousandSplit());
        widgetText.setNegativeType(textSupport.getNativeType());
        widgetText.setShowPercentage(textSupport.isShowPercentage());
    }
}
