package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

import java.util.List;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * A table cell split by diagonal lines (a diagonal header): the texts of its parts, first to
 * last, and the style they are drawn in.
 */
public abstract class AbstractTableSplitRectInfo {
    private final List<String> texts;
    private final Style style;

    protected AbstractTableSplitRectInfo(List<String> texts, Style style) {
        this.texts = texts;
        this.style = style;
    }

    public List<String> getTexts() {
        return texts;
    }

    public Style getStyle() {
        return style;
    }
}
