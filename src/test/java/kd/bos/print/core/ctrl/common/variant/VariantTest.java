/*
 * Checks Variant arithmetic, conversion, comparison and type promotion, and the error codes
 * carried by SyntaxErrorException. add and divide pass a fresh empty Variant as the third argument
 * and use the Variant that comes back. errorOf runs one of them, fails unless it throws, and
 * returns the error code. VariantExt is checked for masking a value that must not be printed.
 */
package kd.bos.print.core.ctrl.common.variant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class VariantTest {

    private static Variant add(Object left, Object right) throws SyntaxErrorException {
        return new Variant(left).add(new Variant(right), new Variant());
    }

    private static Variant divide(Object left, Object right) throws SyntaxErrorException {
        return new Variant(left).divide(new Variant(right), new Variant());
    }

    private static long errorOf(Object left, Object right, boolean divide) {
        return assertThrows(SyntaxErrorException.class, () -> {
            if (divide) {
                divide(left, right);
            } else {
                add(left, right);
            }
        }).getErrorCode();
    }

    @Test
    void a7ArithmeticConversionComparisonAndMask() throws SyntaxErrorException {
        // A numeric string is added as a number, a non-numeric string is joined as text, and true
        // counts as 1.
        assertEquals("3.5", add(1, "2.5").toString());
        assertEquals("a1", add(1, "a").toString());
        assertEquals("ab", add("a", "b").toString());
        assertEquals("2", add(true, 1).toString());
        // Integer division does not truncate: 1/3 gives the full text of the double.
        assertEquals("0.3333333333333333", divide(1, 3).toString());
        assertEquals("3", divide(new BigDecimal("7.5"), "2.5").toString());
        Date day = new GregorianCalendar(2001, 2, 14).getTime();
        assertEquals(new GregorianCalendar(2001, 2, 15).getTime(), add(day, 1).toDate());
        // A date converts to a day count, and a yyyy-MM-dd string converts back to the same date.
        assertEquals(new BigDecimal("36964"), new Variant(day).toBigDecimal());
        assertEquals(day, new Variant("2001-03-14").toDate());
        assertEquals("是", new Variant(true).toString());
        assertTrue(new Variant("是").booleanValue());
        // The comparison is numeric; as text, "10" would sort before "2".
        assertTrue(new Variant(2).compareTo(new Variant("10")) < 0);
        assertTrue(new Variant(1).equals(new Variant("1.0")));

        // Code 2 marks division by zero for both whole and decimal operands; code 64 marks operand
        // types the operation cannot take, such as text, dates, currencies or plain objects.
        assertEquals(2L, errorOf(1, 0, true));
        assertEquals(2L, errorOf(BigDecimal.ONE, 0.0d, true));
        assertEquals(64L, errorOf("a", 2, true));
        assertEquals(64L, errorOf(day, 2, true));
        assertEquals(64L, errorOf(Currency.getInstance("USD"), 1, false));
        assertEquals(64L, errorOf(new Object(), 1, false));
        assertEquals(64L, errorOf(day, "x", false));

        VariantExt masked = new VariantExt();
        masked.setObject(new BigDecimal("99.5"));
        // With canPrint false the text is six asterisks, while getRealValue still returns the
        // number.
        masked.setCanPrint(false);
        assertEquals("******", masked.toString());
        assertEquals(new BigDecimal("99.5"), masked.getRealValue());
    }

    @Test
    void typePromotion() throws SyntaxErrorException {
        assertEquals(Variant.VT_INTEGER, add((byte) 1, 2).getVt());
        assertEquals(Variant.VT_LONG, add(1, 2L).getVt());
        assertEquals(Variant.VT_DOUBLE, add(1, 2.5d).getVt());
        assertEquals(Variant.VT_BIGDECIMAL, add(1, new BigDecimal("2.25")).getVt());
        // Integer.MAX_VALUE + 1 gives 2147483648 as a long instead of wrapping to a negative int;
        // a long that overflows moves on to BigInteger in the same way.
        assertEquals("2147483648", add(Integer.MAX_VALUE, 1).toString());
        assertEquals(Variant.VT_LONG, add(Integer.MAX_VALUE, 1).getVt());
        assertEquals(Variant.VT_BIGINTEGER, add(Long.MAX_VALUE, 1L).getVt());
        // an empty operand leaves the result untouched instead of failing on the type table
        assertTrue(new Variant(5).add(new Variant(), new Variant()).isEmpty());
    }

    @Test
    void wholeNumberDividedByDecimalKeepsFraction() throws SyntaxErrorException {
        Variant result = new Variant();
        new VarBigInteger().divide(new Variant(BigInteger.ONE), new Variant(new BigDecimal("3.0")), result);
        // 1 divided by 3.0 gives a BigDecimal with sixteen decimal places, not a whole-number
        // result.
        assertEquals(new BigDecimal("0.3333333333333333"), result.getValue());
    }

    @Test
    void bytesAndWholeNumbersConvert() throws SyntaxErrorException {
        byte[] image = { 1, 2, 3 };
        assertArrayEquals(image, new Variant(image).toByteArray());
        assertTrue(new Variant(2).booleanValue());
    }
}
