/*
 * Produces the printed text of a text widget: the value comes from an output value set directly on
 * the widget, from the bound text itself when there is no datasource, from a formula when the
 * datasource is the system key, or else from a field lookup. It is then formatted unless a plugin
 * turns that off, and is either cached whole or split by height. formatOutputValue chooses number,
 * amount, date or time formatting, and amount formatting builds on formatNumber.
 * outputAdjustWidget recurses onto copied widgets for later pages until the rest of the text fits.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.AdjustHeightRenderer;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.R1PrintEngine;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.util.StringUtils;

public class TextRunner extends AbstractTextRunner<PWText> {
	/**
	 * 执行公式，数据绑定，插入相关字段值，动态文字等
	 * 
	 * 如果为变长文字，按可用高度截断，输出高度记录在rectangle 的height 属性内
	 */
	@Override
	public void execute(IWidgetExecuteHelper helper) {
		// Kept in a field so that methods called later in this run can reach the helper.
		this.helper = helper;
		// 对需要在每页最前面输出的控件打上标记
		helper.markOutputId(getOutputWidget());

		PWText output = getOutputWidget();
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        boolean isNeedFormat = true;
        // With no plugin proxy there is no event, and formatting stays on.
        if (pluginProxy !=null ) {
            BeforeOutputWidgetEvent event = new BeforeOutputWidgetEvent(output);
            pluginProxy.fireBeforeOutputWidget(event);
            isNeedFormat = event.isNeedFormat();
        }
		Field outputValue = null;
		// With an empty datasource the bind field is not a field name; it is used as the literal
		// text.
		boolean isStatic = StringUtil.isEmptyString(getOutputWidget().getDatasource());
		// 如果直接设置了输出值
		Field opValue = output.getOutputValue();
		// A value set directly on the widget takes precedence over both static text and the
		// datasource.
		if (opValue != null) {
			outputValue = opValue;
		} 
		// 获取数据源内容
		else if (isStatic) {
			outputValue = new TextField(output.getBindField());
		} else {
			// 公式的返回值datasource 是$DsKey=[System]，不能取最近的数据源
			String datasource = output.getDatasource();
			if (StringUtil.equals(datasource, "$DsKey=[System]")) {
				// For system formulas printed on every page no formula is run here; the widget is
				// cached and ended with the text it already holds.
				if (output.getPrintAtPage() == PrintAtPage.All) {
					cacheOutput(output);
					endOutput(output);
					return;
				}

				Object formulaResult = R1PrintEngine.runFormula(helper, output, output.getBindField());
				// A null formula result prints as empty text rather than "null".
				outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
			} else {
				outputValue = getDataHelper(helper, datasource).getFieldValue(datasource, output.getBindField());
			}
		}

		// 如果不是延迟变量（如日期函数Now(),Today(),Date()），则需要调用format方法
		if (!DelayVarProvider.isVar(outputValue.getValue().toString()) && isNeedFormat) {
			outputValue = formatOutputValue(outputValue);
		}
		// Variable-height widgets are split and cached per page by outputAdjustWidget; fixed ones
		// are cached and ended at once.
		if (output.isAdjustHeight()) {
			outputAdjustWidget(output, outputValue.toString());
		} else {
			output.setOutputText(outputValue.toString());
			cacheOutput(output);
			endOutput(output);
		}
	}

	/**
	 *格式化输出结果
	 */
	@Override
	public Field formatOutputValue(Field outputValue) {
		PWText outputWidget = getOutputWidget();
		String	textFormat = outputWidget.getTextFormat();
		// Base formatting runs first, and a NullField from it is returned untouched.
		outputValue = super.formatOutputValue(outputValue);
		//空值不格式化直接输出原值
		if (outputValue instanceof NullField) {
			return outputValue;
		}
		//判断是否是数字
		if ((outputValue instanceof NumberField) || isNumeric(String.valueOf(outputValue.getValue()))) {
			// Number format is skipped for empty text; Amount does its own number formatting
			// inside fortmatAmount.
			if ("Number".equalsIgnoreCase(textFormat) && StringUtils.isNotEmpty(outputValue.toString())) {
				outputValue = formatNumber(outputValue, outputWidget);
			} else if ("Amount".equalsIgnoreCase(textFormat)) {
				outputValue = fortmatAmount(outputValue, outputWidget);
			}
		} else if ("Date".equals(textFormat) || "Time".equals(textFormat)) {
			// Date and Time use the widget's format string, and any other text format keeps the
			// value that the base class returned.
			String format = outputWidget.getFormat();
			//格式为"-"时不格式化
			if (!StringUtil.equals(format, "-")) {				
				FormatResult result = Formats.getFormat(format).format(new Variant(outputValue.getValue()));
				outputValue = new TextField(result.toString());
			}
		}
		return outputValue;
	}

	/**
	 * 金额格式化
	 */
	private Field fortmatAmount(Field outputValue, PWText outputWidget) {
		StringBuilder outputText = new StringBuilder();
		// Percentage is forced off on the widget itself so formatNumber neither multiplies by 100
		// nor appends "%"; the flag stays off on the widget afterwards.
		outputWidget.setShowPercentage(Boolean.FALSE);
		CurrencyFormat currencyFormat = outputWidget.getCurrencyFormat();
		boolean isUppercase = currencyFormat.isUppercase();
		boolean showCurrency = currencyFormat.isShowCurrency();
		CurrencyFormatManager formater = CurrencyFormatManager.shareInstance();
		String currencyCode = currencyFormat.getCurrencyCode();
		// With "FROM_CURRENCY" the code comes from a DecimalField; for any other field type the
		// literal string stays as the code.
		boolean isFormCurrency = "FROM_CURRENCY".equals(currencyCode);
		if (isFormCurrency && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField)outputValue;
			currencyCode = decimalField.getCode();
		}
		// Without a currency code no symbol or currency name can be shown.
		if (StringUtils.isEmpty(currencyCode)) {
			showCurrency = false;
		}
		// A zero that is suppressed comes back as a NullField and is returned without any symbol.
		Field formatField = formatNumber(outputValue, outputWidget);
		if (formatField instanceof NullField) {
			return formatField;
		}
		if (isUppercase) {
			// The locale follows the context language and falls back to simplified Chinese when no
			// language matches.
			Language language = Language.getLanguage(ExecuteContext.get().getLang());
			Locale localeLang = Locale.SIMPLIFIED_CHINESE;
			if (language != null) {
				localeLang = language.getLocale();
			}
			outputText.append(formater.upperFomat(currencyCode, localeLang, new Variant(formatField.toString()), showCurrency));
		} else {
			String currencySymbol = "";
			// The symbol is prepended to the formatted number, for example "1,234.50" with "$"
			// becomes "$1,234.50".
			outputText.append(formatField.toString());
			if (showCurrency) {
				if (isFormCurrency && outputValue instanceof DecimalField) {
					DecimalField decimalField = (DecimalField)outputValue;
					currencySymbol = decimalField.getSymbol();
				} else {
					currencySymbol = formater.getSymbol(currencyCode);
				}
			
				if(StringUtils.isNotEmpty(currencySymbol)){
					outputText.insert(0, currencySymbol);
				}
			}
		}
		return new TextField(outputText.toString());
	}

	/**
	 * 数字格式化
	 */
	private Field formatNumber(Field outputValue, PWText outputWidget) {
		BigDecimal bigDecimal = toBigDecimal(outputValue.getValue());
		//忽略0输出
		if (outputWidget.isIgnoreZero() || (outputValue instanceof NumberField && !((NumberField) outputValue).isShowZero())) {
			int compareResult = bigDecimal.compareTo(BigDecimal.ZERO);
			if (compareResult == 0) {
				return NullField.get();
			}
		}
		if (outputWidget.isShowPercentage()) {
			// Percentage scales the value before rounding, so 0.125 becomes 12.5 and then "12.5%"
			// at a scale of 1.
			bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
		}
		String nativeFormat = outputWidget.getNegativeType();
		// A blank negative type falls back to a leading minus sign.
		if (StringUtils.isBlank(nativeFormat)) {
			nativeFormat = "-";
		}
		/*
		 * 小数点和千分位分隔符：目前暂时传一个默认的格式。
		 */
		char decimalPoint = '.';
		char numSeparator = ',';
		String numGroupFormat = "###,###";
		int scale = outputWidget.getPrecision();
		// -1 means no precision was set at design time; other field types pass -1 on unchanged.
		if (scale == -1 && outputValue instanceof DecimalField) {
			//设计时没有设置精度则取字段的精度,-1代表没有设置
			DecimalField decimalField = (DecimalField) outputValue;
			scale = decimalField.getScale();
		}
		NumberFormatObject numberformatObj = new NumberFormatObject(decimalPoint, numSeparator, "", numGroupFormat,
				nativeFormat);
		// Grouping follows the widget's thousand-split flag, whatever the group pattern is.
		numberformatObj.setGroupingUsed(outputWidget.isThousandSplit());
		String formattedNumber = formatNumber(bigDecimal, numberformatObj, outputWidget.isIgnoreTailZero(), scale);
		if (outputWidget.isShowPercentage()) {
			outputValue = new TextField(formattedNumber+"%");
		} else {
			outputValue = new TextField(formattedNumber);
		}
		return outputValue;
	}
	
	private void outputAdjustWidget(PWText output, String text) {
		// The rectangle is in lom units; it is converted to pixels for the renderer, and the used
		// height is converted back.
		Rectangle rectangle = output.getRectangle();
		int height = (int) rectangle.getHeight();
		int width = (int) rectangle.getWidth();
		// 转成像素,最大高度用于调整高度，并且需要减去1像素，不然获得的height会超过maxheight一个像素
		int maxHeight = Util.lom2Pixel(output.getMaxHeightToAdjust()) - 1;
		text = text == null ? "" : text;
		AdjustHeightRenderer.Result result = AdjustHeightRenderer.adjustHeight(text,
																			   StyleAccess.getStyle(output),
																			   Util.lom2Pixel(height),
																			   maxHeight,
																			   Util.lom2Pixel(width));
		String textToDraw;
		String textRemain;
		// The cut position splits the text: 120 characters cut at 80 draw 80 here and carry 40 to
		// the next page.
		if (result.isTextCutOff()) {
			int nextStart = result.getCutPosition();
			textToDraw = text.substring(0, nextStart);
			textRemain = text.substring(nextStart);
		} else {
			textToDraw = text;
			textRemain = null;
		}
		int usedHeight = Util.pixel2Lom(result.getUsedHeight());
		output.setOutputText(textToDraw);
		// Only the height changes, to the height the drawn text used.
		output.getRectangle().setRect(rectangle.getX(), rectangle.getY(), width, usedHeight);
		cacheOutput(output);

		// Remaining text continues only for Nature widgets; otherwise it is dropped and the widget
		// ends here.
		if (textRemain != null && output.getPrintAtPage() == PrintAtPage.Nature) {
			// A copy keeps the widget already cached for this page unchanged.
			output = (PWText) output.copy();
			int startY = getHeaderHeight();
			// The continuation starts just below the header with zero height and may grow to the
			// container height minus the header.
			output.getRectangle().setRect(rectangle.getX(), startY, width, 0);
			// 页码增1，由于是复制结点，因此需要在此处设置
			output.setPageIndex(output.getPageIndex() + 1);
			output.setMaxHeightToAdjust(output.getContainerHeight() - startY);
			outputAdjustWidget(output, textRemain);
		} else {
			// endOutput runs once, for the last piece of the chain.
			endOutput(output);
		}
	}
}
