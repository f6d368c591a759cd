/*
 * Renders a print text widget as an HTML fragment. The exporter first picks a painter cell for the
 * widget and copies its text and line-split settings into it. It then resolves the widget's value
 * from one of four sources: a cached output value, static text, a system formula, or a dataset
 * field. Next it formats that value as a number, amount, date or time, and resizes the widget
 * rectangle when height adjustment is on. Finally it appends a div holding the styled,
 * font-converted text to the exporter's content.
 */
package kd.bos.print.core.execute.exporter.html;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.AdjustHeightRenderer;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.R1PrintEngine;
import kd.bos.print.core.execute.exporter.AR1PNode2HTML;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.R1PLabelCell;
import kd.bos.print.core.model.ui.component.VariantLabelCell;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.utils.HTMLUtils;
import kd.bos.print.core.utils.HtmlContext;
import kd.bos.print.core.utils.HtmlExportUtils;

import org.apache.commons.lang3.StringUtils;

public class StringNode2HTML extends AR1PNode2HTML {

	/**
	 * Chooses the painter for a text widget. Output text wrapped as "&[...]" gets a
	 * VariantLabelCell that is given the raw text; any other text, including null, gets a plain
	 * R1PLabelCell.
	 */
	protected IPainter createViewt(IPrintWidget node) {
		AbstractPrintWidgetText text=(AbstractPrintWidgetText) node;
		String str=text.getOutputText();
		// The null check must come first, because startsWith would throw on a null output text.
		if((str!=null&&str.startsWith("&[")&&str.endsWith("]"))){
			VariantLabelCell vlc=new VariantLabelCell();
			vlc.setText(str);
			return vlc;
		}
		return new R1PLabelCell();
	}
	
	protected void exportSpecial(IPrintWidget widget, IPainter view) {

		// Other painter types pass through untouched, so their text and split settings are not
		// copied here.
		if(view instanceof R1PLabelCell){
			AbstractPrintWidgetText widgetText=(AbstractPrintWidgetText)widget;
			R1PLabelCell labelCell=(R1PLabelCell)view;
			labelCell.setText(widgetText.getOutputText());
			labelCell.setDivideCharNums(widgetText.getDivideCharNums());
			labelCell.setDivideModel(widgetText.getDivideModel());
			// The adjust-height flag is copied only from widgets that implement the support
			// interface; other cells keep their own default.
			if (widget instanceof IAdjustHeightRenderSupport) {
				labelCell.setUseAdjustHeightRender(((IAdjustHeightRenderSupport)widget).isUseAdjustHeightRender());
			}
		}
	
	}
	
	/**
	 * Resolves, formats and sizes the widget's value, then writes its div through addContent. The
	 * empty return means the caller gets no markup back. Overflow is enabled exactly when height
	 * adjustment is off.
	 */
	@Override
	protected String exportSpecial(IPrintWidget widget) {
		PWText output = (PWText) widget;
		setOverFlow(!output.isAdjustHeight());
		// 增加widget的已输出标识
		getExporter().getExecuteHelper().markOutputId(output);
		Field outputValue = null;
		boolean isStatic = StringUtil.isEmptyString(output.getDatasource());
		// 如果已经动态计算过数据（保存在outputValue里）
		Field opValue = output.getOutputValue();
		// Source priority: an already computed output value wins, then static text, then a system
		// formula, then a dataset lookup. A widget with no datasource shows its bind field as
		// literal text.
		if (opValue != null) {
			outputValue = opValue;
		} else if (isStatic) {
			// 如果静态文本（没有配置数据集），则输出绑定值
			outputValue = new TextField(output.getBindField());
		} else {
			// 如果动态文本
			String ds = output.getDatasource();
			// For the system datasource the bind field is run as a formula, and a null result
			// prints as an empty string rather than "null".
			if (StringUtil.equals(ds, "$DsKey=[System]")) {
				// 系统字段处理：由公式统一处理
				Object formulaResult = R1PrintEngine.runFormula(getExporter().getExecuteHelper(), output, output.getBindField());
				outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
			} else {
				// 非系统字段，根据数据集、字段名 取数
				outputValue = getDataHelper(output, getExporter().getExecuteHelper(), ds).getFieldValue(ds, output.getBindField());
			}
		}
		Rectangle rectangle = output.getRectangle();
		int height = (int)rectangle.getHeight();
		int width =  (int)rectangle.getWidth();
		
		outputValue = formatOutputValue(output, outputValue);

		// The adjustment ceiling is the configured maximum converted to pixels, minus one.
		int maxHeight = Util.lom2Pixel(output.getMaxHeightToAdjust()) - 1;
		String text = outputValue.getShowValue() == null ? "" : outputValue.getShowValue().toString();
		AdjustHeightRenderer.Result result = AdjustHeightRenderer.adjustHeight(text,
				StyleAccess.getStyle(output), 
				Util.lom2Pixel(height), 
				maxHeight, 
				Util.lom2Pixel(width));
		int lastHeight = result.getUsedHeight();
		// Keeps the measured height from dropping below the widget's own height. For example, if
		// the text needs 20 pixels but the box is 30 pixels tall, 30 is kept.
		if(lastHeight < Util.lom2Pixel(height)){
			lastHeight = Util.lom2Pixel(height);
		}
		int usedHeight = Util.pixel2Lom(lastHeight);
		

		// The non-short-circuit & evaluates both getters. Rich text is measured as HTML against
		// the printable paper height, whereas plain adjustable text uses the clamped renderer
		// height. Non-adjustable widgets keep their original height.
		if (output.isAdjustHeight()&output.isRichtext()) {
			int realHeight = HTMLUtils.getRealMM(HTMLUtils.getPapaerHeight(HtmlContext.get().getPrintInfo()));
			lastHeight = HTMLUtils.getHeight(outputValue.toString(),
					HTMLUtils.getRealMM(output.getRectangle().getWidth()),
					realHeight);
		}else{
			if (output.isAdjustHeight()) {
				lastHeight = usedHeight;
			}else{
				lastHeight = height;
			}
		}
		// Writes the chosen height back into the widget's own rectangle, so later layout sees the
		// resized box.
		output.getRectangle().setRect(output.getRectangle().x, output.getRectangle().y, output.getRectangle().getWidth(),
				lastHeight);
		
		
		
		// 输出文本widget

		StringBuilder content = new StringBuilder();
		// 增加边框
		Style wStyle = StyleAccess.getStyle(widget);
		String borderString = HTMLUtils.getBoderTextByStyle(wStyle);
		String baseBorder = "border: 1px solid;";
		// The base one-pixel solid border comes before the style-derived border rules, so those
		// rules can override it.
		setStyleString(baseBorder + borderString);
		
		
		String textAlign = "";
				// Rich text carries its own alignment, so text-align is added only for plain text.
				if (!output.isRichtext()) {
					textAlign = new StringBuilder("text-align:").append(HTMLUtils.getAlignStyle(wStyle))
							.append(";").toString();
				}
				String styleString = new StringBuilder("style= ")
						.append(HTMLUtils.addDoubleQuotationMark(textAlign + "word-wrap: break-word;line-height:90%; "))
						.toString();
				
				// 文本
				content.append("<div ").append(styleString).append(">");
				// Relative height calculation is requested only when overflow is off and there is
				// non-empty text to measure.
				if(needCalculate()&&StringUtils.isNotEmpty(outputValue.toString())){
					//计算 文本高度
					setNeedCalculateRelative(true);
				}
				// Plain text first gets the widget style applied through getTextByStyle. Rich text
				// is inserted as is, and only its fonts are converted for the current tenant.
				if (!output.isRichtext()) {
					String convertText = HTMLUtils.getTextByStyle(wStyle, outputValue.toString());
					content.append(HtmlExportUtils.getFontsConverted(convertText, ExecuteService.getTenantId()));
				} else {
					content.append(HtmlExportUtils.getFontsConverted(outputValue.toString(), ExecuteService.getTenantId()));
				}
				content.append("</div>");
				addContent(content.toString());
				return "";
	}
	/**是否 需要 计算 文本 的 高度*/
	private boolean needCalculate(){
		// True exactly when overflow is off, which is the case for height-adjusting widgets.
		return !isOverFlow();
	}

	
	

	
	@SuppressWarnings("unused")
	private void outputAdjustWidget(PWText output, String text) {
		Rectangle rectangle = output.getRectangle();
		int height = (int)rectangle.getHeight();
		int width =  (int)rectangle.getWidth();
		
		int maxHeight = Util.lom2Pixel(output.getMaxHeightToAdjust()) - 1;
		text = text == null ? "" : text;
		AdjustHeightRenderer.Result result = AdjustHeightRenderer.adjustHeight(text,
				StyleAccess.getStyle(output), 
				Util.lom2Pixel(height), 
				maxHeight, 
				Util.lom2Pixel(width));
		String textToDraw;
		String textRemain;
		if (result.isTextCutOff()) {
			int nextStart = result.getCutPosition();
			textToDraw = text.substring(0, nextStart);
			textRemain = text.substring(nextStart);
		} else {
			textToDraw = text;
			textRemain = null;
		}
		
		int usedHeight = Util.pixel2Lom(result.getUsedHeight());
		
		// 输出文本widget
		output.setOutputText(textToDraw);
		output.getRectangle().setRect(rectangle.getX(),rectangle.getY(), width, usedHeight);
	}

	/**
	 * 格式化字符串 类 字段的 值
	 */
	public Field formatOutputValue(PWText outputWidget, Field outputValue) {
		String textFormat = outputWidget.getTextFormat();
		// Applies the base class formatting first. A NullField result is returned unchanged, so
		// nothing further is formatted.
		outputValue = super.formatOutputValue(outputValue);

		if (outputValue instanceof NullField) {
			return outputValue;
		}
		
		// Number formatting runs only on non-empty numeric text. Other text marked Number is
		// returned as it is. "Amount" has no numeric guard, and the Date and Time checks are
		// case-sensitive.
		if ("Number".equalsIgnoreCase(textFormat) && 
				StringUtils.isNotEmpty(outputValue.toString()) 
				&& kd.bos.util.StringUtils.isNumeric(String.valueOf(outputValue.toString()))
				) {
			outputValue = formatNumber(outputValue, outputWidget);
		} else if ("Amount".equalsIgnoreCase(textFormat)) {
			outputValue = fortmatAmount(outputValue, outputWidget);
		} else if ("Date".equals(textFormat) || "Time".equals(textFormat)) {
			String format = outputWidget.getFormat();
			// A format of "-" means no date or time format, so the value is left as is.
			if (!StringUtil.equals(format, "-")) {
				FormatResult result = Formats.getFormat(format).format(new Variant(outputValue.getValue()));
				outputValue = new TextField(result.toString());
			}
		}
		return outputValue;
	}
	
	/**
	 * Formats a numeric field into a TextField, or returns NullField for a zero value when zeros
	 * are hidden. The zero test uses compareTo, so a value such as 0.00 also counts as zero.
	 */
	private Field formatNumber(Field outputValue, PWText outputWidget) {
		BigDecimal bigDecimal = toBigDecimal(outputValue.getValue());
		if (outputWidget.isIgnoreZero()) { // 零不打印
			int comparison = bigDecimal.compareTo(BigDecimal.ZERO);
			if (comparison == 0) {
				return NullField.get();
			}
		}
		// The percentage option scales the value by 100 before formatting and appends "%"
		// afterwards. For example, 0.25 becomes 25 and then "25%" plus any decimals from the
		// scale.
		if (outputWidget.isShowPercentage()) { // 显示百分比
			bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
		}

		// A blank negative style falls back to a plain minus sign.
		String nativeFormat = outputWidget.getNegativeType();
		if (StringUtils.isBlank(nativeFormat)) {
			nativeFormat = "-"; // 负数样式
		}
		char decimalPoint = '.';
		char numSeparator = ',';
		String numGroupFormat = "###,###";
		int scale = outputWidget.getPrecision();
		// A precision of -1 means "use the field's own scale", but only when the value is a
		// DecimalField. Otherwise -1 is passed through unchanged.
		if (scale == -1 && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) outputValue;
			scale = decimalField.getScale();
		}
		NumberFormatObject numberformatObj = new NumberFormatObject(decimalPoint, numSeparator, "", numGroupFormat,
				nativeFormat);
		numberformatObj.setGroupingUsed(outputWidget.isThousandSplit());

		String formattedNumber = formatNumber(bigDecimal, numberformatObj, outputWidget.isIgnoreTailZero(), scale);

		if (outputWidget.isShowPercentage()) { // 显示为百分比
			outputValue = new TextField(formattedNumber + "%");
		} else {
			outputValue = new TextField(formattedNumber);
		}
		return outputValue;
	}

	/**
	 * 币别
	 */
	private Field fortmatAmount(Field outputValue, PWText outputWidget) {
		StringBuilder outputText = new StringBuilder();
		// Percentage display is switched off on the widget itself before formatting, so the flag
		// stays off on that widget after this call.
		outputWidget.setShowPercentage(Boolean.FALSE);
		
		CurrencyFormat currencyFormat = outputWidget.getCurrencyFormat();
		boolean isUppercase = currencyFormat.isUppercase();
		boolean showCurrency = currencyFormat.isShowCurrency();
		CurrencyFormatManager formater = CurrencyFormatManager.shareInstance();
		String currencyCode = currencyFormat.getCurrencyCode();
		// FROM_CURRENCY takes the currency code from the DecimalField value. For other field
		// types, the literal code is kept.
		boolean isFormCurrency = "FROM_CURRENCY".equals(currencyCode);
		if (isFormCurrency && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) outputValue;
			currencyCode = decimalField.getCode();
		}
		// Without a currency code, no symbol or currency name is shown.
		if (StringUtils.isEmpty(currencyCode)) {
			showCurrency = false; // 无币别编码
		}

		// Amounts reuse number formatting, so a hidden zero ends here as a NullField.
		Field formatField = formatNumber(outputValue, outputWidget);
		if (formatField instanceof NullField) {
			return formatField; // 数值为零不打印
		}
		

		if (isUppercase) { // 大写
			Language language = Language.getLanguage(ExecuteContext.get().getLang());
			// Simplified Chinese is the fallback locale when the context language is not
			// recognized.
			Locale localeLang = Locale.SIMPLIFIED_CHINESE;
			if (language != null) {
				localeLang = language.getLocale();
			}
			outputText.append(formater.upperFomat(currencyCode, localeLang, new Variant(formatField.toString()),
					showCurrency));
		} else { // 正常格式化
			String currencySymbol = "";
			outputText.append(formatField.toString());
			if (showCurrency) {
				// A FROM_CURRENCY decimal supplies its own symbol. Otherwise the symbol is looked
				// up by code, and an empty symbol adds no prefix.
				if (isFormCurrency && outputValue instanceof DecimalField) {
					DecimalField decimalField = (DecimalField) outputValue;
					currencySymbol = decimalField.getSymbol();
				} else {
					currencySymbol = formater.getSymbol(currencyCode);
				}

				if (StringUtils.isNotEmpty(currencySymbol)) {
					outputText.insert(0, currencySymbol);
				}
				
			}
		}

		// The result is always plain text, for example a symbol prefix followed by the formatted
		// number.
		return new TextField(outputText.toString());
	}

}
