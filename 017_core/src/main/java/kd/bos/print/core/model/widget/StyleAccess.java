package kd.bos.print.core.model.widget;

import java.awt.Color;

import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.ShareStyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * A widget's style as the exporter combines it with the styles of the row, column and grid around
 * it.
 */
public class StyleAccess {
    /**
     * A border tag holds one digit per side (left, right, top, bottom from the high digit down):
     * 1 takes the container's border on that side, 3 marks an inner side that takes none.
     */
    private static final Styles.Position[] TAG_SIDES = {Styles.Position.LEFT, Styles.Position.RIGHT,
        Styles.Position.TOP, Styles.Position.BOTTOM};

    private final AbstractPrintWidget widget;

    public StyleAccess(AbstractPrintWidget widget) {
        this.widget = widget;
    }

    public static Style getStyle(IPrintWidget widget) {
        Style style = widget.getStyle();
        return style != null ? style : Styles.getDefaultStyle();
    }

    public static String color2string(Color color) {
        return color == null ? null : String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    public static Color string2color(String text) {
        return Color.decode(text.trim());
    }

    /**
     * Attributes this widget does not set itself are taken from the other style; borders only on
     * the outer sides the tag names.
     */
    public void merge(StyleAccess other, int borderTag) {
        Style from = other == null ? null : other.widget.getOwnStyle();
        if (from == null) {
            return;
        }
        Style own = widget.getOwnStyle();
        StyleAttributes sa = own == null ? Styles.getEmptySA() : own.getNewAttribute();
        for (int i = 0; i < TAG_SIDES.length; i++) {
            int digit = (borderTag >> ((3 - i) * 4)) & 0xF;
            Styles.Position side = TAG_SIDES[i];
            Border mine = sa.getBorder(side);
            Border theirs = from.getBorder(side);
            if (digit == 1 && mine.isNull() && !theirs.isNull()) {
                sa.setBorder(theirs);
            }
        }
        for (ShareStyleAttributes.Attr attr : ShareStyleAttributes.Attr.values()) {
            if (!attr.name().startsWith("BORDER_") && !sa.isSet(attr) && from.isSet(attr)) {
                sa.setValue(attr, from.getValue(attr));
            }
        }
        widget.setStyle(Styles.getStyle(sa));
    }
}
