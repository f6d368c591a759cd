/*
 * Turns a currency widget's bound value into display text. execute finds the value in one of three
 * ways: a value already set on the widget, the bind field as literal text when there is no data
 * source, or the field from the named data source. formatOutputValue then renders that value
 * either as uppercase Chinese currency words or as a plain decimal with an optional symbol in
 * front. The text is set on the widget, and the widget is then cached and ended, in that order.
 */
package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.PWCurrency;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理货币的格式
 */
@Deprecated
public class CurrencyRunner extends AbstractTextRunner<PWCurrency> {

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		PWCurrency output = getOutputWidget();

		String ds = output.getDatasource();

		// A value already set on the widget wins; the value is looked up only when this is null.
		Field outputValue = output.getOutputValue();
		if (outputValue == null) {
			if (StringUtils.isBlank(ds)) {
				// With no data source, the bind field string itself becomes the printed text.
				outputValue = new TextField(output.getBindField());
			} else {
				IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(helper, ds);
				outputValue = dataHelper.getFieldValue(ds, output.getBindField());
			}
		}
		// 格式化

		outputValue = formatOutputValue(outputValue);
		output.setOutputText(outputValue.toString());
		cacheOutput(output);
		endOutput(output);
	}

	@Override
	protected Field formatOutputValue(Field outputValue) {
		PWCurrency outputWidget = getOutputWidget();
		// The parent formatting runs first, and a NullField result is returned untouched, skipping
		// all currency handling.
		outputValue = super.formatOutputValue(outputValue);
		if (outputValue instanceof NullField) {
			return outputValue;
		}
		BigDecimal bigValue = toBigDecimal(outputValue.getValue());
		// stripTrailingZeros turns 12.500 into 12.5 and 100.00 into 1E+2, which toPlainString
		// below prints as 100.
		if (outputWidget.isIgnoreTailZero()) {
			bigValue = bigValue.stripTrailingZeros();
		}

		StringBuilder outputText = new StringBuilder();
		boolean isUppercase = outputWidget.getFormatDescription().isUppercase();
		boolean showCurrency = outputWidget.getFormatDescription().isShowCurrency();
		CurrencyFormatManager formater = PWCurrency.getFormater();
		String currencyCode = outputWidget.getFormatDescription().getCurrencyCode();
		if (isUppercase) { // 大写按中文格式输出，未指定币别时默认人民币
			// FROM_CURRENCY means the code comes from the value itself, which only a DecimalField
			// carries; any other field keeps the literal FROM_CURRENCY code.
			if ("FROM_CURRENCY".equals(currencyCode)) {
				if (outputValue instanceof DecimalField) {
					DecimalField decimalField = (DecimalField) outputValue;
					currencyCode = decimalField.getCode();
				}
			} else if (StringUtils.isEmpty(currencyCode)) {
				// With no currency chosen, the code falls back to RMB and the currency label is
				// turned off.
				currencyCode = "RMB";
				showCurrency = false;
			}
			// Uppercase text always uses the zh_CN locale whatever the print language, and it
			// formats the field's string form, not the stripped bigValue.
			Locale localeLang = Language.getLanguage("zh_CN").getLocale();
			outputText.append(formater.upperFomat(currencyCode, localeLang, new Variant(outputValue.toString()),
					showCurrency));
		} else {
			outputText.append(bigValue != null ? bigValue.toPlainString() : null);
			if (showCurrency) {
				String symbol = outputWidget.getFormatDescription().getCurrencySymbol();
				if (StringUtils.isBlank(symbol)) {
					symbol = formater.getSymbol(currencyCode);
				}

				// A FROM_CURRENCY symbol is swapped for the DecimalField's own symbol; for other
				// field types the text FROM_CURRENCY stays.
				if ("FROM_CURRENCY".equals(symbol) && outputValue instanceof DecimalField) {
					DecimalField decimalField = (DecimalField) outputValue;
					symbol = decimalField.getSymbol();
				}
				// The symbol is prefixed, so the symbol ¥ and a value of 12.5 give ¥12.5.
				outputText.insert(0, symbol);
			}
		}

		return new TextField(outputText.toString());
	}
}
