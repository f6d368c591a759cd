/*
 * Formats a Variant amount as renminbi through a Format pattern loaded via ResManager. The locale
 * overload picks the English, simplified or traditional Chinese pattern and can prefix a currency
 * name.
 */
package kd.bos.print.core.ctrl.common.currency;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.common.digitalstyle.Format;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.variant.Variant;

public class FormatRMB implements ICurrencyUpperFunction {
	
	private Format formatField;
	
	/**
	 * Always uses the simplified-Chinese pattern, without the prefix.
	 */
	public String format(Variant value) {
		// Calls format rather than the format4Print used by the locale overload, so the two
		// methods can render the same value differently.
		formatField = Formats.getFormat(ResManager.loadKDString("[Rmb]G/通用格式;[Rmb](负数)G/通用格式", "FormatRMB_0", "bos-print-core"));
		FormatResult result = formatField.format(value);
		return result.toString();
	}

	@Override
	public String format(Locale locale, Variant value, boolean isAddPrefix) {
		String result = null;
		// Matching is by object identity with the Locale constants. Any other object, even an
		// equal one, throws RuntimeException.
		if (locale == Locale.ENGLISH) {
			formatField = Formats.getFormat(ResManager.loadKDString("[ENG-RMB]g/通用格式", "FormatRMB_1", "bos-print-core"));
		} else if (locale == Locale.SIMPLIFIED_CHINESE) {
			formatField = Formats.getFormat(ResManager.loadKDString("[Rmb]G/通用格式;[Rmb](负数)G/通用格式", "FormatRMB_0", "bos-print-core"));
		} else if (locale == Locale.TRADITIONAL_CHINESE) {
			formatField = Formats.getFormat(ResManager.loadKDString("[CHT-Rmb]G/通用格式;[CHT-Rmb](负数)G/通用格式", "FormatRMB_2", "bos-print-core")); 
		} else {
			throw new RuntimeException("Not support language: " + locale);
		}
		result = formatField.format4Print(value).toString();
		if (isAddPrefix) {
			// Prefixing skips English and uses the same resource key for both Chinese locales.
			if (locale == Locale.ENGLISH) {
				return result;
			} else if (locale == Locale.SIMPLIFIED_CHINESE) {
				result = ResManager.loadKDString("人民币", "FormatRMB_3", "bos-print-core") + result; 
			} else if (locale == Locale.TRADITIONAL_CHINESE) {
				result = ResManager.loadKDString("人民币", "FormatRMB_3", "bos-print-core") + result; 
			} else {
				throw new RuntimeException("Not support language: " + locale);
			}
		}
		return result;
	}

}
