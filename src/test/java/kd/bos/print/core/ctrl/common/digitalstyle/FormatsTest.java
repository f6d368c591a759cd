/*
 * Checks Formats.getFormat patterns, written in spreadsheet style, applied to Variants. The cases
 * cover numbers, percentages, dates with Chinese numerals, sections for negatives and zero, and
 * amounts in words.
 */
package kd.bos.print.core.ctrl.common.digitalstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.common.variant.Variant;

class FormatsTest {

    private static String format(String pattern, Object value) {
        return Formats.getFormat(pattern).format(new Variant(value)).toString();
    }

    @Test
    void numberAndDatePatterns() {
        BigDecimal amount = new BigDecimal("1234567.891");
        assertEquals("1234567.891", format("G/通用格式", amount));
        assertEquals("1234567.89", format("0.00", amount));
        assertEquals("1,234,567.89", format("#,##0.00", amount));
        assertEquals("12.50%", format("0.00%", new BigDecimal("0.125")));
        // A value that is not a number passes through unchanged, and null gives an empty string.
        assertEquals("abc", format("0.00", "abc"));
        assertEquals("", format("0.00", null));

        // GregorianCalendar months start at 0, so 2 here is March.
        Date date = new GregorianCalendar(2001, 2, 14, 8, 55, 10).getTime();
        assertEquals("2001-3-14", format("yyyy-m-d", date));
        assertEquals("二〇〇一年三月十四日", format("[DBNum1]yyyy年m月d日;@", date));
        assertEquals("星期三", format("aaaa;@", date));
        assertEquals("2001-3-14 8:55 AM", format("yyyy-m-d h:mm AM/PM;@", date));
        assertEquals("14-Mar-01", format("dd-mmm-yy;@", date));
        assertEquals("八时五十五分", format("[DBNum1]h时mm分;@", date));
        // Text values are parsed as a time or a date before the pattern is applied.
        assertEquals("8:55", format("h:mm;@", "08:55:10"));
        assertEquals("2001年3月14日", format("yyyy年m月d日", "2001-03-14"));
    }

    @Test
    void negativeSection() {
        BigDecimal negative = new BigDecimal("-88");
        assertEquals("-88.00", format("#,##0.00", negative));
        // A second section is used for negatives and writes no minus of its own; a third section,
        // as at 289, is used for zero.
        assertEquals("(88.00)", format("#,##0.00;(#,##0.00)", negative));
        assertEquals("(负数)88.00", format("#,##0.00;[Red](负数)#,##0.00", negative));
        assertEquals("零", format("0;-0;零", BigDecimal.ZERO));
        // -0.001 rounds to 0.00 and prints without a sign.
        assertEquals("0.00", format("0.00", new BigDecimal("-0.001")));
        assertEquals("(负数)捌拾捌元整", format("[Rmb]G/通用格式;[Rmb](负数)G/通用格式", negative));
        assertEquals("-EIGHTY-EIGHT YUAN ONLY", format("[ENG-RMB]g/通用格式", negative));
    }
}
