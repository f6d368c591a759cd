/*
 * Renders a monetary field as printed text. The template widget's executing method works on an
 * output copy and resolves that copy's value: from its original value when no data source is set,
 * otherwise from the data helper. It also picks the currency code from the field or from its own
 * format, and then calls formatOutput on the copy. formatOutput branches on the CurrencyFormat
 * flags. Upper formatting goes through the shared CurrencyFormatManager. Lower formatting goes
 * through the number or currency formats of an internationalisation format, which getInteFormat
 * caches per thread under its id.
 */
package kd.bos.print.core.model.widget;

import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.ScriptSystemMethod;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.BlankRowDataHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;

import org.apache.commons.lang3.StringUtils;

public class PWCurrency extends AbstractPrintWidgetText {
	private static final Log log = LogFactory.getLog(PWCurrency.class);
	/**
	 * Created on first access by getFormatDescription, so reads never see null, and every later
	 * call returns the same instance until setFormatDescription replaces it.
	 */
	private CurrencyFormat _currencyFormat;

	public CurrencyFormat getFormatDescription() {
		if (_currencyFormat == null)
			_currencyFormat = new CurrencyFormat();
		return _currencyFormat;
	}

	public void setFormatDescription(CurrencyFormat desc) {
		_currencyFormat = desc;
	}

	/**
	 * The copy gets a clone of this widget's CurrencyFormat, so the currency code and prefix that
	 * executing and formatOutput set on the output stay out of this widget's format.
	 */
	public IPrintWidget copy() {
		IPrintWidget widget = super.copy();
		PWCurrency wc = (PWCurrency) widget;
		wc.setFormatDescription(getFormatDescription().clone());
		return widget;
	}

	protected void executing(IWidgetExecuteHelper helper,
			IPrintWidget outputWidget) throws R1PrintException {
		// Flags are read from this template widget's format, but the chosen currency code is
		// written to the output widget's own format.
		PWCurrency output = (PWCurrency) outputWidget;
		String ds = output.getDatasource();
		Field opValue = output.getOutputValue();
		// A value that is already set skips resolution entirely, and the existing text is only
		// re-formatted.
		if (opValue == null) {
			if (StringUtils.isBlank(ds)) {
				// Without a data source, the original value is wrapped as-is and the code comes
				// from the template's configured currency code field.
				output.setOutputValue(new ObjectField(output.getOriValue()));
				output.getFormatDescription().setCurrencyCode(
						getFormatDescription().getCurrencyCodeField());
			} else {
				IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(helper, ds);
				Field outputValue = dataHelper.getFieldValue(ds,
						output.getOriValue());
				output.setOutputValue(outputValue);
				// An amount field carries its own currency symbol and code.
				if (getFormatDescription().isLowerNumber()
						&& getFormatDescription().isShowCySymbol()) {
					if (outputValue instanceof DecimalField
							&& ((DecimalField) outputValue).getSymbol() != null) {
						output.getFormatDescription().setCurrencyCode(
								((DecimalField) outputValue).getSymbol());
					}
				} else if (getFormatDescription().isShowCyCode()) {
					if (outputValue instanceof DecimalField
							&& ((DecimalField) outputValue).getCode() != null) {
						output.getFormatDescription().setCurrencyCode(
								((DecimalField) outputValue).getCode());
					}
				} else {
					// When neither the symbol nor the code is to be shown, the configured code
					// field is used.
					output.getFormatDescription().setCurrencyCode(
							getFormatDescription().getCurrencyCodeField());
				}
			}
		}
		output.formatOutput();
	}

	public static CurrencyFormatManager getFormater() {
		return CurrencyFormatManager.shareInstance();
	}

	public void formatOutput() {
		Field vt = getOutputValue();
		Object value = vt.getValue();

		// A null value prints as empty text. BlankRowDataHelper.EMPTY is matched by identity and
		// prints its own toString.
		if (value == null) {
			setOutputText("");
			return;
		} else if (vt == BlankRowDataHelper.EMPTY) {
			setOutputText(vt.toString());
			return;
		}

		StringBuilder outputText = new StringBuilder();
		// toBigDecimal returns zero for unparsable strings, so with ignore-zero set, a value such
		// as "abc" also prints as empty text.
		boolean isIgnoreZero = this.getFormatDescription().isIgnoreZero();
		BigDecimal bigValue = toBigDecimal(value);
		int c = bigValue.compareTo(BigDecimal.ZERO);
		if (isIgnoreZero && c == 0)
			outputText.append("");
		else {

			// The stripping is textual and changes value into a String, e.g. "12.500" gives "12.5"
			// and "12.000" gives "12." and then "12". A string without a dot, such as "1200", is
			// left alone.
			if (!(value instanceof BigDecimal)) {
				String result = value.toString();
				// 只去掉小数部分末尾的 0
				if (this.getFormatDescription().isIgnoreTailZero()
						&& result.indexOf('.') >= 0) {
					result = result.replaceAll("(0)+$", "");
					result = result.replaceAll("[.]$", "");
					value = result;
				}
			}
			// Non-lower formatting: the note type passes the last character of the code's symbol
			// to formatChequeCurrency; without a code it prints the field itself.
			if (!this.getFormatDescription().isLowerNumber()) {
				if (this.getFormatDescription().isTypeNote()) {
					if (this.getFormatDescription().getCurrencyCode() != null) {
						ScriptSystemMethod ssm = new ScriptSystemMethod();
						String symbol = getFormater().getSymbol(
								getFormatDescription().getCurrencyCode());
						outputText
								.append(ssm.formatChequeCurrency(new Variant(value),
										symbol.charAt(symbol.length() - 1), 1));
					} else {
						outputText.append(getOutputValue());
					}
				} else {
					// The "RMB" default and the cleared prefix flag are written into this widget's
					// format, so they persist for later calls on the same widget.
					if (StringUtils
							.isEmpty(this.getFormatDescription().getCurrencyCode())) {
						this.getFormatDescription().setCurrencyCode("RMB");
						this.getFormatDescription().setAddPrefix(false);
					}
					outputText.append(getFormater().upperFomat(
							getFormatDescription().getCurrencyCode(),
							getFormatDescription().getLanguage().getLocale(),
							new Variant(value),
							getFormatDescription().isAddPrefix()));
				}
			}

			// For upper formatting this block adds nothing, so the text built above stands; only
			// lower numbers are appended here.
			if (getFormatDescription().isAddPrefix()
					&& !getFormatDescription().isTypeNote()) {
				if (getFormatDescription().isLowerNumber()) {
					// With neither the symbol nor the code shown, the manager's symbol for the
					// current code is put before the separated number.
					if (!getFormatDescription().isShowCySymbol()
							&& !getFormatDescription().isShowCyCode()) {
						outputText.insert(
								0,
								getFormater().getSymbol(
										getFormatDescription().getCurrencyCode()));
						if (value instanceof BigDecimal)
							outputText
									.append(this.formatSeparator((BigDecimal) value));
						else
							outputText.append(value);
					} else {
						// A BigDecimal with a non-blank code is rendered entirely by
						// defaultCurrenyFormat. Other values get the code text prepended directly
						// to the raw value.
						if (StringUtils.isNotBlank(getFormatDescription()
								.getCurrencyCode())) {
							if (value instanceof BigDecimal) {
								outputText.delete(0, outputText.length());
								outputText
										.append(this
												.defaultCurrenyFormat((BigDecimal) value));

							} else {
								outputText.insert(0, getFormatDescription()
										.getCurrencyCode());
								outputText.append(value);
							}

						} else if (value instanceof BigDecimal) {
							outputText
									.append(this.formatSeparator((BigDecimal) value));
						} else {
							outputText.append(value);
						}
					}
				}
			} else {
				// Without a prefix, or for the note type, lower numbers print only the number, and
				// upper text is kept unchanged.
				if (getFormatDescription().isLowerNumber()) {
					if (value instanceof BigDecimal)
						outputText.append(this
								.formatSeparator((BigDecimal) value));
					else
						outputText.append(value);
				}
			}
		}

		setOutputText(outputText.toString());
	}

	/**
	 * Builds a number format from the "numberFormat" map of the widget's internationalisation
	 * format. Only the first character of decimalPoint and numSeparator is used. Minimum fraction
	 * digits follow the value's scale, e.g. 12.500 keeps scale 3; with ignore-tail-zero,
	 * stripTrailingZeros gives 12.5, so the scale is 1.
	 */
	private String formatSeparator(BigDecimal value) {
		Long inteFormatId = getFormatDescription().getInteFormatId();
		Map<String, Object> format = getInteFormat(inteFormatId);
		@SuppressWarnings("unchecked")
		Map<String, String> numberFormat = (Map<String, String>) format
				.get("numberFormat");

		String decimalPoint = numberFormat.get("decimalPoint");
		String negativeFormat = numberFormat.get("negativeFormat");
		String numGroupFormat = numberFormat.get("numGroupFormat");
		String numSeparator = numberFormat.get("numSeparator");
		FormatObject formatObject = new FormatObject();
		// decimalPoint 小数点符号
		// numSeparator 千分位符号
		// negativeFormat 负数格式
		NumberFormatObject numberformatObj = new NumberFormatObject(
				decimalPoint.charAt(0), numSeparator.charAt(0), "",
				numGroupFormat, negativeFormat);
		int scale = value.scale();
		if (this.getFormatDescription().isIgnoreTailZero())
			scale = value.stripTrailingZeros().scale();
		numberformatObj.setMinimumFractionDigits(scale);
		formatObject.setNumberFormat((numberformatObj));
		String num = FormatFactory.get(FormatTypes.Number)
				.getFormat(formatObject).format(value);
		// A positive getDivideCharNums removes every group separator, e.g. "1,234.50" becomes
		// "1234.50" when numSeparator is ",".
		if (this.getDivideCharNums() > 0
				&& StringUtils.isNotBlank(numSeparator)) {
			num = num.replace(numSeparator, "");
		}
		return num;
	}

	/**
	 * Like formatSeparator, but uses the "currencyFormat" map, including currPosFormat, and then
	 * rewrites the ￥ sign. For cnyShowPrefix "1" or "2" it is replaced by the currency code, e.g.
	 * "￥1,000.00" becomes "USD1,000.00" for code "USD". For "3" it is removed, and any other value
	 * leaves it in place.
	 */
	private String defaultCurrenyFormat(BigDecimal value) {
		Long inteFormatId = getFormatDescription().getInteFormatId();
		Map<String, Object> format = getInteFormat(inteFormatId);
		@SuppressWarnings("unchecked")
		Map<String, Object> currencyFormat = (Map<String, Object>) format
				.get("currencyFormat");

		String decimalPoint = (String) currencyFormat.get("decimalPoint");
		String negativeFormat = (String) currencyFormat.get("negativeFormat");
		String numGroupFormat = (String) currencyFormat.get("numGroupFormat");
		String numSeparator = (String) currencyFormat.get("numSeparator");
		String currPosFormat = (String) currencyFormat.get("currPosFormat");
		String cnyShowPrefix = (String) currencyFormat.get("cnyShowPrefix");

		FormatObject formatObject = new FormatObject();
		// decimalPoint 小数点符号
		// numSeparator 千分位符号
		// negativeFormat 负数
		CurrencyFormatObject currencyformatObj = new CurrencyFormatObject(
				currPosFormat, decimalPoint.charAt(0), numSeparator.charAt(0),
				"", numGroupFormat, negativeFormat);
		int scale = value.scale();
		if (this.getFormatDescription().isIgnoreTailZero())
			scale = value.stripTrailingZeros().scale();
		currencyformatObj.setMinimumFractionDigits(scale);
		formatObject.setCurrencyFormat((currencyformatObj));
		String curr = FormatFactory.get(FormatTypes.Currency)
				.getFormat(formatObject).format(value);
		if (cnyShowPrefix != null) {

			if (cnyShowPrefix.equals("1") || cnyShowPrefix.equals("2")) {
				String preFix = this.getFormatDescription().getCurrencyCode();
				curr = curr.replace("￥", preFix);
			} else if (cnyShowPrefix.equals("3")) {
				curr = curr.replace("￥", "");
			}
		}
		if (this.getDivideCharNums() > 0
				&& StringUtils.isNotBlank(numSeparator)) {
			curr = curr.replace(numSeparator, "");
		}
		return curr;
	}

	/**
	 * Fetches the format map from IInteService once per thread and id, under the key
	 * "PWCurrency.inte.<id>". A null formatId throws a NullPointerException at toString.
	 */
	public static Map<String, Object> getInteFormat(final Long formatId) {
		String cacheKey = getThreadCacheKey("inte", formatId.toString());
		@SuppressWarnings("unchecked")
		Map<String, Object> format = (Map<String, Object>) ThreadCache.get(
				cacheKey, new CacheLoader<Map<String, Object>>() {
					@Override
					public Map<String, Object> load() {
						IInteService inteService = (IInteService) ServiceFactory
								.getService(IInteService.class);
						return inteService.getFormat(formatId);
					}
				});
		return format;
	}

	/**
	 * Joins the keys with dots after a fixed prefix, e.g. ("inte", "42") gives
	 * "PWCurrency.inte.42".
	 */
	private static String getThreadCacheKey(String... keys) {
		StringBuilder sb = new StringBuilder("PWCurrency");
		for (String key : keys) {
			sb.append(".").append(key);
		}
		return sb.toString();
	}

	/**
	 * Used only to test for zero. A BigDecimal is returned as-is, a BigInteger is converted
	 * exactly, and other Numbers go through double, so Float 0.1f becomes 0.10000000149011612. An
	 * unparsable String is logged and yields zero, as does any other type.
	 */
	private BigDecimal toBigDecimal(Object value) {
		BigDecimal ret = BigDecimal.ZERO;
		if (value instanceof BigDecimal) {
			ret = (BigDecimal) value;
		} else if (value instanceof String) {
			try {
				ret = new BigDecimal((String) value);
			} catch (Exception e) {
				log.info(e.getMessage());
			}
		} else if (value instanceof BigInteger) {
			ret = new BigDecimal((BigInteger) value);
		} else if (value instanceof Number) {
			ret = BigDecimal.valueOf(((Number) value).doubleValue());
		}
		return ret;
	}
}
