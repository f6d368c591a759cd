/*
 * Stores style attributes in an enum-keyed map where a missing key means unset, and reads them
 * through typed getters that fall back to the defaults kept by Styles. getValue and isSet show
 * only what is set, while the typed getters show the effective value. Subclasses write into the
 * shared map. The copy constructor copies the entries from another instance, which is how Style
 * and StyleAttributes convert into each other.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Style attributes shared by the read-only {@link Style} and the editable {@link StyleAttributes}.
 * An attribute that was never set reads as the default of {@link Styles}.
 */
public abstract class ShareStyleAttributes {

    public enum Attr {
        FONT_NAME, FONT_SIZE, BOLD, ITALIC, UNDERLINE, STRIKE_THROUGH, FONT_COLOR, BACKGROUND,
        HORIZONTAL_ALIGN, VERTICAL_ALIGN, WRAP_TEXT, TEXT_SHRINK, PADDING, LINE_SPACING, WORD_SPACING,
        BORDER_TOP, BORDER_LEFT, BORDER_BOTTOM, BORDER_RIGHT
    }

    /**
     * Only set attributes are keys; the typed getters never put defaults in here.
     */
    protected final EnumMap<Attr, Object> values = new EnumMap<>(Attr.class);

    protected ShareStyleAttributes() {
    }

    /**
     * A null source gives an empty set; the map entries are copied, not the objects they refer to.
     */
    protected ShareStyleAttributes(ShareStyleAttributes from) {
        if (from != null) {
            values.putAll(from.values);
        }
    }

    public boolean isSet(Attr attr) {
        return values.containsKey(attr);
    }

    public Object getValue(Attr attr) {
        return values.get(attr);
    }

    /**
     * Package access to the live map, not a copy.
     */
    Map<Attr, Object> values() {
        return values;
    }

    /**
     * Null both for an unset key and for a key without a default; BACKGROUND has no default, so
     * getBackground reads null while it is unset.
     */
    private Object value(Attr attr) {
        Object v = values.get(attr);
        return v != null ? v : Styles.defaultValue(attr);
    }

    public String getFontName() {
        return (String) value(Attr.FONT_NAME);
    }

    public int getFontSize() {
        return ((Number) value(Attr.FONT_SIZE)).intValue();
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(value(Attr.BOLD));
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(value(Attr.ITALIC));
    }

    public boolean isUnderline() {
        return Boolean.TRUE.equals(value(Attr.UNDERLINE));
    }

    public boolean isStrikeThrough() {
        return Boolean.TRUE.equals(value(Attr.STRIKE_THROUGH));
    }

    public Color getFontColor() {
        return (Color) value(Attr.FONT_COLOR);
    }

    public Color getBackground() {
        return (Color) value(Attr.BACKGROUND);
    }

    public Styles.HorizontalAlignment getHorizontalAlign() {
        return (Styles.HorizontalAlignment) value(Attr.HORIZONTAL_ALIGN);
    }

    public Styles.VerticalAlignment getVerticalAlign() {
        return (Styles.VerticalAlignment) value(Attr.VERTICAL_ALIGN);
    }

    public boolean isWrapText() {
        return Boolean.TRUE.equals(value(Attr.WRAP_TEXT));
    }

    public boolean isTextShrink() {
        return Boolean.TRUE.equals(value(Attr.TEXT_SHRINK));
    }

    /**
     * A copy, so a caller that converts it in place does not change the style.
     */
    public Rect getPadding() {
        return new Rect((Rect) value(Attr.PADDING));
    }

    public float getLinespacing() {
        return ((Number) value(Attr.LINE_SPACING)).floatValue();
    }

    public float getWordspacing() {
        return ((Number) value(Attr.WORD_SPACING)).floatValue();
    }

    /**
     * Maps a side to its attribute key; a null side throws NullPointerException from the switch.
     */
    static Attr borderAttr(Styles.Position pos) {
        switch (pos) {
            case TOP:
                return Attr.BORDER_TOP;
            case LEFT:
                return Attr.BORDER_LEFT;
            case BOTTOM:
                return Attr.BORDER_BOTTOM;
            default:
                return Attr.BORDER_RIGHT;
        }
    }

    /**
     * Never null: an unset side is a border without a line.
     */
    public Border getBorder(Styles.Position pos) {
        // For an unset side a new black NULL_LINE border is made on each call and is never stored.
        Border b = (Border) values.get(borderAttr(pos));
        return b != null ? b : new Border(pos, LineStyle.NULL_LINE, Color.BLACK);
    }

    public LineStyle getBorderLineStyle(Styles.Position pos) {
        return getBorder(pos).getLineStyle();
    }

    public Color getBorderColor(Styles.Position pos) {
        return getBorder(pos).getColor();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only for the same concrete class and the same set entries, so a Style and a
        // StyleAttributes with the same values differ, and an attribute set to its default differs
        // from one left unset.
        return obj != null && obj.getClass() == getClass() && values.equals(((ShareStyleAttributes) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
