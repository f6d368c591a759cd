/*
 * Converts a designer rich-text object into a PWText widget marked as rich text, through the
 * createWidget and importSpecial overrides of AR1PNode_D2W. importSpecial sets the data binding,
 * then dTextProp2W copies the text, number and currency formatting settings from any ITextSupport
 * source.
 */
package kd.bos.print.core.execute.importer.impl;

import kd.bos.print.core.execute.importer.AR1PNode_D2W;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;

public class R1PRichText_D2W extends AR1PNode_D2W {
    @Override
    protected IPrintWidget createWidget(IReportObject node) {
        return new PWText();
    }

    @Override
    protected void importSpecial(IReportObject design, IPrintWidget widget) {
        // These casts require a RichTextObject paired with the PWText created by createWidget.
        RichTextObject node = (RichTextObject) design;
        PWText widgetText = (PWText) widget;
        widgetText.setRichtext(true);
        String ds = node.getDatasource();
        widgetText.setDatasource(ds);
        widgetText.setBindField(node.getBindField());
        dTextProp2W(widgetText, node);
    }

    /**
     * Copies each setting one field at a time with no null checks of its own. The negative-number
     * type is read from getNativeType.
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
