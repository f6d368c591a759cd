package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

/**
 * Arithmetic and conversions behind Variant. Dates count as days since the base date
 * 1899-12-30, the serial numbers spreadsheets use, so a date plus 1 is the next day.
 */
final class Util {

    private static final String BOS_PRINT_CORE = "bos-print-core";
    private static final long MILLIS_PER_DAY = 86400000L;
    private static final BigDecimal MILLIS_PER_DAY_DECIMAL = BigDecimal.valueOf(MILLIS_PER_DAY);

    /**
     * Tried in this order; each must use the whole text. Time-only text lands on the base date.
     */
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd", "yyyy年MM月dd日", "HH:mm:ss", "HH:mm" };

    private Util() {
    }

    /**
     * An int sum that overflows is kept as a long.
     */
    static void add(int left, int right, Variant result) {
        long sum = (long) left + right;
        if (sum == (int) sum) {
            result.setInt((int) sum);
        } else {
            result.setLong(sum);
        }
    }

    /**
     * A long sum that overflows is kept as a BigInteger.
     */
    static void add(long left, long right, Variant result) {
        long sum = left + right;
        if (((left ^ sum) & (right ^ sum)) < 0) {
            result.setObject(BigInteger.valueOf(left).add(BigInteger.valueOf(right)), Variant.VT_BIGINTEGER);
        } else {
            result.setLong(sum);
        }
    }

    static void add(float left, float right, Variant result) {
        result.setFloat(left + right);
    }

    static void add(double left, double right, Variant result) {
        result.setDouble(left + right);
    }

    static void divide(float left, float right, Variant result) throws SyntaxErrorException {
        if (right == 0) {
            ExprErr.goError(2L, null);
        }
        result.setFloat(left / right);
    }

    static void divide(double left, double right, Variant result) throws SyntaxErrorException {
        if (right == 0) {
            ExprErr.goError(2L, null);
        }
        result.setDouble(left / right);
    }

    static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    static char booleanToChar(boolean value) {
        return booleanToChinese(value).charAt(0);
    }

    static String booleanToChinese(boolean value) {
        return value ? ResManager.loadKDString("是", "Util_0", BOS_PRINT_CORE)
                : ResManager.loadKDString("否", "Util_1", BOS_PRINT_CORE);
    }

    /**
     * Accepts true/false, yes/no, 是/否 and numbers (non-zero is true).
     */
    static Boolean stringToBoolean(String value) throws SyntaxErrorException {
        String text = value.trim();
        if ("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "是".equals(text)) {
            return Boolean.TRUE;
        }
        if (text.isEmpty() || "false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text) || "否".equals(text)) {
            return Boolean.FALSE;
        }
        BigDecimal number = (BigDecimal) stringToNumber(text);
        return number.signum() != 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Plain decimal text only; anything else is error 64.
     */
    static Number stringToNumber(String value) throws SyntaxErrorException {
        String text = value == null ? "" : value.trim();
        if (!text.isEmpty()) {
            try {
                return new BigDecimal(text);
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        ExprErr.goError(64L, ResManager.loadKDString("无法转换为数字", "Util_2", BOS_PRINT_CORE));
        return null;
    }

    /**
     * Null when the text is no date in one of the accepted patterns.
     */
    static Date stringToDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                if (pattern.startsWith("HH")) {
                    Calendar cal = getBaseDate();
                    Calendar time = Calendar.getInstance();
                    time.setTime(date);
                    cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                    cal.set(Calendar.SECOND, time.get(Calendar.SECOND));
                    return cal.getTime();
                }
                return date;
            }
        }
        return null;
    }

    /**
     * A new Calendar at midnight of 1899-12-30, day 0 of the serial numbers.
     */
    static Calendar getBaseDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1899, Calendar.DECEMBER, 30);
        return cal;
    }

    /**
     * The date the serial number stands for: whole days from the base date, the fraction as time
     * of day.
     */
    static Calendar addCalendar(BigDecimal serial) {
        BigDecimal days = serial.setScale(0, RoundingMode.FLOOR);
        long millis = serial.subtract(days).multiply(MILLIS_PER_DAY_DECIMAL).setScale(0, RoundingMode.HALF_UP)
                .longValue();
        Calendar cal = getBaseDate();
        cal.add(Calendar.DAY_OF_MONTH, days.intValue());
        cal.add(Calendar.MILLISECOND, (int) millis);
        return cal;
    }

    static BigDecimal dateToBigDecimal(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return calendarToBigDecimal(cal);
    }

    /**
     * Counted by calendar day, so a daylight-saving day still counts as one.
     */
    static BigDecimal calendarToBigDecimal(Calendar cal) {
        Calendar day = getBaseDate();
        day.setTimeZone(cal.getTimeZone());
        day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar base = getBaseDate();
        base.setTimeZone(cal.getTimeZone());
        base.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);
        long days = Math.round((day.getTimeInMillis() - base.getTimeInMillis()) / (double) MILLIS_PER_DAY);
        long millisOfDay = cal.getTimeInMillis() - day.getTimeInMillis();
        BigDecimal serial = BigDecimal.valueOf(days);
        if (millisOfDay == 0) {
            return serial;
        }
        return serial.add(BigDecimal.valueOf(millisOfDay).divide(MILLIS_PER_DAY_DECIMAL, 12, RoundingMode.HALF_UP))
                .stripTrailingZeros();
    }

    /**
     * No exponent and no trailing zeros: a quotient carries 16 decimals, 6 / 2 prints as 3.
     */
    static String bigDecimalToPlainString(BigDecimal value) {
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
