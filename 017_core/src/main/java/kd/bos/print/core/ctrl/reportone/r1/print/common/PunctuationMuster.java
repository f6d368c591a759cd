package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.FontMetrics;

/**
 * Line-breaking rules for wrapped text: closing punctuation never starts a line, opening
 * punctuation never ends one, and a Latin word is not split when it can move whole.
 */
public class PunctuationMuster {
    private static final String NO_LINE_START = "，。、；：？！）》」』】〕〉”’,.;:?!)]}%";
    private static final String NO_LINE_END = "（《「『【〔〈“‘([{";

    /**
     * Where the line that overflows at index move breaks: the index of the next line's first
     * character, always after lineStart.
     */
    public static int cutIndex(int move, int lineStart, String text, FontMetrics fm, int wordSpacing, int width) {
        int cut = move;
        if (cut < text.length() && NO_LINE_START.indexOf(text.charAt(cut)) >= 0 && cut - 1 > lineStart) {
            cut--;
        }
        if (cut - 1 > lineStart && NO_LINE_END.indexOf(text.charAt(cut - 1)) >= 0) {
            cut--;
        }
        if (cut < text.length() && isWordChar(text.charAt(cut)) && isWordChar(text.charAt(cut - 1))) {
            int start = cut - 1;
            while (start > lineStart && isWordChar(text.charAt(start - 1))) {
                start--;
            }
            if (start > lineStart) {
                cut = start;
            }
        }
        return cut;
    }

    private static boolean isWordChar(char c) {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }

    /**
     * How a full line spreads the width it leaves over the gaps between its characters:
     * {pixels added to every gap, number of gaps that get one pixel more}.
     */
    public static int[] getWordsSpace(int width, int totalCharLength, int countCharLength) {
        int remain = width - totalCharLength;
        if (countCharLength <= 1 || remain <= 0) {
            return new int[] {0, 0};
        }
        int gaps = countCharLength - 1;
        return new int[] {remain / gaps, remain % gaps};
    }
}
