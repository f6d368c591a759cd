/*
 * Formats a Variant amount as US dollars through a Format pattern loaded via ResManager and
 * rendered with format4Print. The locale overload chooses between the English, simplified Chinese
 * and traditional Chinese patterns.
 */
package kd.bos.print.core.ctrl.common.currency;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.common.digitalstyle.Format;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.variant.Variant;

public class FormatUSD implements ICurrencyUpperFunction {
	
	private Format formatField;

	/**
	 * Uses the simplified-Chinese Dollar pattern whatever the caller's locale.
	 */
	public String format(Variant value) {
		formatField = Formats.getFormat(ResManager.loadKDString("[Dollar]G/通用格式;[Dollar](负数)G/通用格式", "FormatUSD_0", "bos-print-core"));
		FormatResult result = formatField.format4Print(value);
		return result.toString();
	}

	@Override
	public String format(Locale locale, Variant value, boolean isAddPrefix) {
		String result = null;
		// Locales are compared by identity, so only the three Locale constants pass; anything else
		// throws RuntimeException.
		if (locale == Locale.ENGLISH) {
			formatField = Formats.getFormat(ResManager.loadKDString("[ENG-USD]g/通用格式", "FormatUSD_1", "bos-print-core"));
		} else if (locale == Locale.SIMPLIFIED_CHINESE) {
			formatField = Formats.getFormat(ResManager.loadKDString("[Dollar]G/通用格式;[Dollar](负数)G/通用格式", "FormatUSD_0", "bos-print-core"));
		} else if (locale == Locale.TRADITIONAL_CHINESE) {
			formatField = Formats.getFormat(ResManager.loadKDString("[CHT-USD]G/通用格式;[CHT-USD](负数)G/通用格式", "FormatUSD_2", "bos-print-core")); 
		} else {
			throw new RuntimeException("Not support language: " + locale);
		}
		// isAddPrefix is not read, so no currency prefix is added for any locale.
		result = formatField.format4Print(value).toString();
		return result;
	}

}
