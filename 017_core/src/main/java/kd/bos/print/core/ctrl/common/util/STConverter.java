/*
 * Converts text between simplified and traditional Chinese, each direction with its own
 * transliterator that is built on first use and kept in a static field for every later call.
 */
package kd.bos.print.core.ctrl.common.util;

import com.ibm.icu.text.Transliterator;

/**
 * Simplified and traditional Chinese conversion of printed text, through ICU's transliterators.
 */
public class STConverter {
    private static Transliterator toTraditional;
    private static Transliterator toSimplified;

    /**
     * Synchronized on the class, so the transliterator is built only once and calls from different
     * threads run one at a time; null text returns null.
     */
    public static synchronized String sc2tc(String text) {
        if (text == null) {
            return null;
        }
        if (toTraditional == null) {
            toTraditional = Transliterator.getInstance("Hans-Hant");
        }
        return toTraditional.transliterate(text);
    }

    /**
     * Works like sc2tc in the other direction and shares the same class lock.
     */
    public static synchronized String tc2sc(String text) {
        if (text == null) {
            return null;
        }
        if (toSimplified == null) {
            toSimplified = Transliterator.getInstance("Hant-Hans");
        }
        return toSimplified.transliterate(text);
    }
}
