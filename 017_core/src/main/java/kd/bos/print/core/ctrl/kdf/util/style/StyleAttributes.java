/*
 * Adds writes to the shared attribute map. Every setter goes through setValue, which stores or
 * removes the entry and raises a dirty flag that stays up until clearDirtyFlag is called.
 * Primitive setters autobox, so they always store a value; object setters unset the attribute when
 * given null.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;

/**
 * Editable style attributes. Each change marks them dirty, so an element rebuilds its style.
 */
public class StyleAttributes extends ShareStyleAttributes {
    private boolean dirty;

    public StyleAttributes() {
    }

    public StyleAttributes(ShareStyleAttributes from) {
        super(from);
    }

    /**
     * Sets one attribute; null unsets it.
     */
    public void setValue(Attr attr, Object value) {
        if (value == null) {
            values.remove(attr);
        } else {
            values.put(attr, value);
        }
        // Set even when the stored value does not change, e.g. setting BOLD to false twice.
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirtyFlag() {
        dirty = false;
    }

    public void setFontName(String name) {
        setValue(Attr.FONT_NAME, name);
    }

    public void setFontSize(int size) {
        setValue(Attr.FONT_SIZE, size);
    }

    public void setBold(boolean bold) {
        setValue(Attr.BOLD, bold);
    }

    public void setItalic(boolean italic) {
        setValue(Attr.ITALIC, italic);
    }

    public void setUnderline(boolean underline) {
        setValue(Attr.UNDERLINE, underline);
    }

    public void setStrikeThrough(boolean strikeThrough) {
        setValue(Attr.STRIKE_THROUGH, strikeThrough);
    }

    public void setFontColor(Color color) {
        setValue(Attr.FONT_COLOR, color);
    }

    public void setBackground(Color color) {
        setValue(Attr.BACKGROUND, color);
    }

    public void setHorizontalAlign(Styles.HorizontalAlignment align) {
        setValue(Attr.HORIZONTAL_ALIGN, align);
    }

    public void setVerticalAlign(Styles.VerticalAlignment align) {
        setValue(Attr.VERTICAL_ALIGN, align);
    }

    public void setWrapText(boolean wrap) {
        setValue(Attr.WRAP_TEXT, wrap);
    }

    public void setTextShrink(boolean shrink) {
        setValue(Attr.TEXT_SHRINK, shrink);
    }

    public void setPadding(Rect padding) {
        // Stores a copy, so changing the caller's Rect later leaves this style as it is.
        setValue(Attr.PADDING, padding == null ? null : new Rect(padding));
    }

    public void setLinespacing(float spacing) {
        setValue(Attr.LINE_SPACING, spacing);
    }

    public void setWordspacing(float spacing) {
        setValue(Attr.WORD_SPACING, spacing);
    }

    /**
     * The border carries its side, so one call sets one side.
     */
    public void setBorder(Border border) {
        // A null border is ignored and leaves the dirty flag as it was.
        if (border != null) {
            setValue(borderAttr(border.getPosition()), border);
        }
    }

    public void setBorder(Styles.Position pos, LineStyle lineStyle, Color color) {
        // The new Border turns a null line kind into NULL_LINE and a null colour into black.
        setValue(borderAttr(pos), new Border(pos, lineStyle, color));
    }

    public StyleAttributes copy() {
        // The copy starts not dirty, whatever the flag of this instance.
        return new StyleAttributes(this);
    }
}
