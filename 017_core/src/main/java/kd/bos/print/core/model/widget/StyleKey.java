/*
 * Lists the style properties a plug-in may set, each paired with the camel-case key it is written
 * under, with a lookup from key back to constant.
 */
package kd.bos.print.core.model.widget;

/**
 * Style properties a print plug-in may set on a widget.
 */
public enum StyleKey {
    FONT_COLOR("fontColor"), FONT_SIZE("fontSize"), FONT_BOLD("fontBold"), FONT_ITALIC("fontItalic"),
    FONT_UNDERLINE("fontUnderline"), FONT_STRIKETHROUGH("fontStrikethrough"), BACKGROUND("background"),
    HORIZONTAL_ALIGN("horizontalAlign"), VERTICAL_ALIGN("verticalAlign"), TEXT_WRAP("textWrap"),
    TEXT_SHRINK("textShrink"), LINE_SPACE("lineSpace"), WORD_SPACE("wordSpace"), PADDING("padding");

    private final String key;

    StyleKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The match is exact and case-sensitive, so "FontColor" finds nothing. An unknown or null key
     * returns null rather than a default, and callers must check for it.
     */
    public static StyleKey from(String key) {
        for (StyleKey k : values()) {
            if (k.key.equals(key)) {
                return k;
            }
        }
        return null;
    }
}
