/*
 * Reads the date and time formats stored in Swing's UIManager under dateFormat and timeFormat,
 * returning null when none is set.
 */
package com.dornemex.bos.ctrl.swing.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.UIManager;

/**
 * <p>
 * 用户公共设定的日期、时间格式
 * </p>
 */
public class CtrlFormatUtilities extends
		kd.bos.print.core.ctrl.kdf.util.CtrlFormatUtilities {

	/**
	 * 取当前用户定义的日期格式
	 * 
	 * @return DateFormat日期格式
	 */
	public static DateFormat getDateFormat() {

		Object obj = UIManager.get("dateFormat");

		if (obj != null) {
			// A SimpleDateFormat stored there is updated in place with the inherited
			// getDateFormatSymbols on every call, so every holder of that instance sees the
			// change. A value that is not a DateFormat makes the cast throw ClassCastException.
			if (obj instanceof SimpleDateFormat) {
				((SimpleDateFormat) obj)
						.setDateFormatSymbols(getDateFormatSymbols());
			}
			return (DateFormat) obj;
		} else {
			return null;
		}

	}
	
	/**
	 * 取当前用户定义的时间格式
	 * 
	 * @return DateFormat时间格式
	 */
	public static DateFormat getTimeFormat() {

		Object obj = UIManager.get("timeFormat");

		if (obj != null) {
			if (obj instanceof SimpleDateFormat) {
				((SimpleDateFormat) obj)
						.setDateFormatSymbols(getDateFormatSymbols());
			}
			return (DateFormat) obj;
		} else {
			return null;
		}

	}
	
}
