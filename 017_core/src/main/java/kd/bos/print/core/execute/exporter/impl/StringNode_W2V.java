/*
 * Turns a text print widget into a painter for export. createViewt picks the cell kind from the
 * widget's output text, and exportSpecial then fills a plain label cell with its text, wrapping
 * settings and height-adjust flag. A variant cell gets its text in createViewt, and exportSpecial
 * leaves it untouched.
 */
package kd.bos.print.core.execute.exporter.impl;

import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.exporter.AR1PNode_W2V;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.util.StringUtils;

public class StringNode_W2V extends AR1PNode_W2V {

	@Override
	protected IPainter createViewt(IPrintWidget node) {

		// The cast assumes every node passed here is a text widget; any other widget type throws
		// ClassCastException.
		AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) node;

		String text = widgetText.getOutputText();

		// A text like "&[x]" both starts with "&[" and ends with "]", so it becomes a variant cell
		// holding that text; null or other text, such as "x]", gets an empty label cell that
		// exportSpecial fills later.
		if (text != null && text.startsWith("&[") && text.endsWith("]")) {
			VariantLabelCell vlc = new VariantLabelCell();
			vlc.setText(text);
			return vlc;
		} else
			return new R1PLabelCell();
	}

	@Override
	protected void exportSpecial(IPrintWidget widget, IPainter view) {

		if (view instanceof R1PLabelCell) {
			AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) widget;
			R1PLabelCell labelCell = (R1PLabelCell) view;
			String outputText = widgetText.getOutputText();

			// 输出文本为空时,使用OutputValue格式化结果
			if (StringUtils.isBlank(outputText)) {
				Field outputValue = widgetText.getOutputValue();
				if (outputValue != null) {
					// The runner is cast to TextRunner, so a widget with blank text and a non-null
					// output value must carry that runner kind.
					TextRunner runner = (TextRunner) widgetText.getRunner();
					outputText = runner.formatOutputValue(outputValue).toString();
				}
			}
			// The text can still be blank or null here when the widget has no output value.
			labelCell.setText(outputText);
			labelCell.setDivideCharNums(widgetText.getDivideCharNums());
			labelCell.setDivideModel(widgetText.getDivideModel());
			
			// The flag is copied only from widgets that support it; otherwise the cell keeps its
			// default.
			if(widget instanceof IAdjustHeightRenderSupport){
				labelCell.setUseAdjustHeightRender(((IAdjustHeightRenderSupport)widget).isUseAdjustHeightRender());
			}
		}
	}

}
