/*
 * Keeps the fallback values that unset attributes read as. Builds Style and StyleAttributes
 * objects from those values or from other attribute sets. The three enums are the value types of
 * the alignment attributes and the keys of the four border sides.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.ShareStyleAttributes.Attr;

/**
 * Style factory and the default values of unset attributes.
 */
public class Styles {

    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM
    }

    public enum Position {
        TOP, LEFT, BOTTOM, RIGHT
    }

    /**
     * Every Attr except BACKGROUND and the four borders has an entry; those read as null, and
     * getBorder supplies its own empty border.
     */
    private static final Map<Attr, Object> DEFAULTS = new EnumMap<>(Attr.class);

    static {
        DEFAULTS.put(Attr.FONT_NAME, "宋体");
        DEFAULTS.put(Attr.FONT_SIZE, 9);
        DEFAULTS.put(Attr.BOLD, false);
        DEFAULTS.put(Attr.ITALIC, false);
        DEFAULTS.put(Attr.UNDERLINE, false);
        DEFAULTS.put(Attr.STRIKE_THROUGH, false);
        DEFAULTS.put(Attr.FONT_COLOR, Color.BLACK);
        DEFAULTS.put(Attr.HORIZONTAL_ALIGN, HorizontalAlignment.LEFT);
        DEFAULTS.put(Attr.VERTICAL_ALIGN, VerticalAlignment.MIDDLE);
        DEFAULTS.put(Attr.WRAP_TEXT, false);
        DEFAULTS.put(Attr.TEXT_SHRINK, false);
        DEFAULTS.put(Attr.PADDING, new Rect(0, 0, 0, 0));
        DEFAULTS.put(Attr.LINE_SPACING, 0f);
        DEFAULTS.put(Attr.WORD_SPACING, 0f);
    }

    /**
     * Holds nothing set, so each getter reads the default.
     */
    private static final Style DEFAULT_STYLE = new Style(new StyleAttributes());

    static Object defaultValue(Attr attr) {
        return DEFAULTS.get(attr);
    }

    /**
     * Attributes with nothing set.
     */
    public static StyleAttributes getEmptySA() {
        return new StyleAttributes();
    }

    /**
     * Attributes with every default written out, for callers that change one and keep the rest.
     */
    public static StyleAttributes getDefaultSA() {
        StyleAttributes sa = new StyleAttributes();
        // Writes the map directly, bypassing setValue, so every default counts as set: isSet(BOLD)
        // is true with value false.
        sa.values.putAll(DEFAULTS);
        sa.clearDirtyFlag();
        return sa;
    }

    public static Style getDefaultStyle() {
        return DEFAULT_STYLE;
    }

    public static Style getStyle(ShareStyleAttributes sa) {
        // A Style is returned as it is; any other source, null included, is copied into a new
        // Style.
        if (sa instanceof Style) {
            return (Style) sa;
        }
        return new Style(sa);
    }

    /**
     * The first element that sets an attribute wins.
     */
    public static Style getStyle(ShareStyleAttributes[] sas) {
        return new Style(mergeSSA(sas));
    }

    public static ShareStyleAttributes mergeSSA(ShareStyleAttributes[] sas) {
        StyleAttributes merged = new StyleAttributes();
        // Runs from the last element to the first, so earlier entries overwrite later ones:
        // [{BOLD=true}, {BOLD=false, ITALIC=true}] gives BOLD=true and ITALIC=true. Null elements
        // are skipped, and an empty array gives empty attributes.
        for (int i = sas.length - 1; i >= 0; i--) {
            if (sas[i] != null) {
                merged.values.putAll(sas[i].values);
            }
        }
        merged.clearDirtyFlag();
        return merged;
    }
}
