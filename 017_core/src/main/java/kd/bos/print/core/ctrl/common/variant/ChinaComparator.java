package kd.bos.print.core.ctrl.common.variant;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders text the way a Chinese reader expects (by pinyin), instead of by UTF-16 code.
 */
public final class ChinaComparator implements Comparator<String> {

    private static final ChinaComparator INSTANCE = new ChinaComparator();

    private ChinaComparator() {
    }

    public static ChinaComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(String left, String right) {
        // Collator instances are not thread-safe, so each comparison takes its own.
        return Collator.getInstance(Locale.CHINA).compare(left, right);
    }
}
