/*
 * Static helpers that compare strings and numbers while tolerating null, and that print a
 * BigDecimal in plain notation; judgeNumberObject hands off to judgeNumber once both sides are
 * Numbers.
 */
package com.dornemex.bos.ctrl.swing.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtrlSwingUtilities {
	private static final Log log = LogFactory.getLog(CtrlSwingUtilities.class);

	/**
	 * 判断两个字符串是否相同（null按空字符串处理）
	 * 
	 * @param source
	 * @param toCompare
	 * @return
	 */
	public static boolean judgeEquals(String source, String toCompare) {
		// Null is treated as the empty string, so judgeEquals(null, "") is true.
		source = source == null ? "" : source;
		toCompare = toCompare == null ? "" : toCompare;

		return source.equals(toCompare);
	}

	/**
	 * 判断两个数字的大小（包含null）
	 * 
	 * @param source
	 * @param toCompare
	 * @return 1 大于，0 等于，-1 小于
	 */
	public static int judgeNumber(Number source, Number toCompare) {
		// Null sorts below any number: (null, 5) gives -1, (5, null) gives 1, and two nulls give
		// 0.
		if (source == null && toCompare == null) {

			return 0;
		}

		if (source == null && toCompare != null) {

			return -1;
		}

		if (source != null && toCompare == null) {

			return 1;
		}

		try {
			// Both sides are compared as doubles, so 1 and 1.0 compare equal, and very large longs
			// or BigDecimals are compared after rounding to double.
			double sourceDou = source.doubleValue();
			double toCompareDou = toCompare.doubleValue();

			if (sourceDou > toCompareDou) {
				return 1;
			} else if (sourceDou < toCompareDou) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			log.error(e);
			return -1;
		}
	}

	/**
	 * 判断两个数字的大小（包含null）
	 * 
	 * @param source
	 * @param toCompare
	 * @return 1 大于，0 等于，-1 小于
	 */
	public static int judgeNumberObject(Object source, Object toCompare) {
		if (source == null && toCompare == null) {

			return 0;
		}

		if (source == null && toCompare != null) {

			return -1;
		}

		if (source != null && toCompare == null) {

			return 1;
		}

		// Two non-null values where either is not a Number give -1, whatever their order.
		if ((source instanceof Number) && (toCompare instanceof Number)) {

			return judgeNumber((Number) source, (Number) toCompare);
		} else {

			return -1;
		}

	}

	/**
	 * flag records that the toPlainString lookup has already run, and the Method found is reused
	 * on every later call.
	 */
	private static int flag = 0;
	private static Method method;

	// 通过反射调用toPlainString，取不到时退回toString
	public static String bigDecimalToPlainString(BigDecimal number) {
		if (flag == 0) {
			@SuppressWarnings("unchecked")
			Class<? extends BigDecimal> cls = (Class<? extends BigDecimal>) number
					.getClass();
			try {
				method = cls.getMethod("toPlainString");
			} catch (SecurityException e) {
				method = null;
			} catch (NoSuchMethodException e) {
				method = null;
			}
			flag++;
		}
		// If the method is missing or the call fails, toString is used instead, which can give
		// scientific notation such as 1E+3.
		if (method != null) {
			try {
				return (String) method.invoke(number);
			} catch (IllegalArgumentException e) {
				return number.toString();
			} catch (IllegalAccessException e) {
				return number.toString();
			} catch (InvocationTargetException e) {
				return number.toString();
			}
		} else {
			return number.toString();
		}
	}
}
