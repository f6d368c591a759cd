/*
 * Checks how FormatRMB, FormatHKD and FormatUSD write amounts in words, and how
 * CurrencyFormatManager does so when given a currency code. The boolean argument of format puts
 * the currency name in front, as the cases with and without it show. The cases cover each language
 * variant, runs of zeros and rounding to cents.
 */
package kd.bos.print.core.ctrl.common.currency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;

class FormatCurrencyTest {

    private static final Locale CN = Locale.SIMPLIFIED_CHINESE;

    private static Variant v(String amount) {
        return new Variant(new BigDecimal(amount));
    }

    private static String rmb(String amount) {
        // Passing false leaves out the currency name, so these results start with the digits.
        return new FormatRMB().format(CN, v(amount), false);
    }

    @Test
    void a5AmountsInWords() {
        // The amounts are zero, cents only, a half unit, inner zeros, a seven-digit amount and a
        // negative; index i picks the matching expected text in each array.
        String[] amounts = { "0", "0.05", "10.5", "1004.07", "1234567.89", "-88" };
        String[] rmb = { "人民币零元整", "人民币伍分", "人民币壹拾元伍角整", "人民币壹仟零肆元零柒分",
                "人民币壹佰贰拾叁万肆仟伍佰陆拾柒元捌角玖分", "人民币(负数)捌拾捌元整" };
        String[] hkdTw = { "港元零圓整", "港元伍分", "港元壹拾圓伍角整", "港元壹仟零肆圓零柒分",
                "港元壹佰貳拾參萬肆仟伍佰陸拾柒圓捌角玖分", "港元(负数)捌拾捌圓整" };
        String[] usdEn = { "ZERO DOLLARS ONLY", "FIVE CENTS", "TEN DOLLARS AND FIFTY CENTS",
                "ONE THOUSAND FOUR DOLLARS AND SEVEN CENTS",
                "ONE MILLION TWO HUNDRED THIRTY-FOUR THOUSAND FIVE HUNDRED SIXTY-SEVEN DOLLARS AND EIGHTY-NINE CENTS",
                "-EIGHTY-EIGHT DOLLARS ONLY" };
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(rmb[i], new FormatRMB().format(CN, v(amounts[i]), true));
            assertEquals(hkdTw[i], new FormatHKD().format(Locale.TRADITIONAL_CHINESE, v(amounts[i]), true));
            assertEquals(usdEn[i], new FormatUSD().format(Locale.ENGLISH, v(amounts[i]), true));
        }
        assertEquals("壹拾元伍角整", new FormatRMB().format(v("10.5")));
        assertEquals("壹拾万元整", new FormatRMB().format(v("100000")));
        assertEquals("美元壹仟零肆元零柒分", new FormatUSD().format(v("1004.07")));
        assertEquals("ONE THOUSAND FOUR YUAN AND SEVEN FEN", new FormatRMB().format(Locale.ENGLISH, v("1004.07"), true));
        // A locale outside the formatter's languages ends in an exception.
        assertThrows(RuntimeException.class, () -> new FormatHKD().format(Locale.FRENCH, v("1"), true));

        CurrencyFormatManager manager = CurrencyFormatManager.shareInstance();
        assertEquals("人民币壹仟零肆元零柒分", manager.upperFomat("CNY", CN, new Variant("1004.07"), true));
        assertEquals("TEN HONG KONG DOLLARS AND FIFTY CENTS", manager.upperFomat("HKD", Locale.US, v("10.5"), false));
        // Codes are matched regardless of case: "hkd" still yields HK$.
        assertEquals("¥$HK$", manager.getSymbol("CNY") + manager.getSymbol("USD") + manager.getSymbol("hkd"));
    }

    @Test
    void zeroRunsInCapitalAmounts() {
        // One 零 stands for a run of zeros inside the amount, but none is written when the zeros
        // end a 万 group, so 105000 gives 壹拾万伍仟.
        assertEquals("壹万零伍佰元整", rmb("10500"));
        assertEquals("壹拾万伍仟元整", rmb("105000"));
        assertEquals("壹佰零伍万元整", rmb("1050000"));
        assertEquals("壹亿零伍佰元整", rmb("100000500"));
        assertEquals("壹拾万零壹拾元整", rmb("100010"));
        assertEquals("壹拾元零伍分", rmb("10.05"));
        assertEquals("贰仟亿元叁角整", rmb("200000000000.3"));
    }

    @Test
    void roundingOfCents() {
        // Cents are rounded half up: 0.005 becomes one fen, 1.995 carries over to two yuan, and
        // 0.004 drops to zero.
        assertEquals("壹分", rmb("0.005"));
        assertEquals("贰元整", rmb("1.995"));
        assertEquals("零元整", rmb("0.004"));
        // A negative amount that rounds to zero loses its negative marker.
        assertEquals("人民币零元整", new FormatRMB().format(CN, v("-0.001"), true));
        assertEquals("ZERO DOLLARS ONLY", new FormatUSD().format(Locale.ENGLISH, v("-0.001"), true));
        // The binary double lies just below 1.005 yet still rounds up to one fen, so the amount is
        // rounded from its decimal text, not from its exact binary value.
        assertEquals("壹元零壹分", new FormatRMB().format(CN, new Variant(1.005d), false));
    }
}
