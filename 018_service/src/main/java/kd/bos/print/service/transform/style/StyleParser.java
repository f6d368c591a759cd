/*
 * Text controls get the full set of properties: font, emphasis, colours, alignment, wrapping,
 * spacing, padding and border. Layout grids get only font and border. Any other control gets null.
 * Each property is written only when the control sets it, so an empty StyleAttributes from Styles
 * keeps the engine's defaults. Millimetre values are scaled to points by one shared factor.
 */
package kd.bos.print.service.transform.style;

import java.awt.Color;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.BorderProp;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;

/**
 * Turns the style properties a template control carries (texts and the cells that are texts,
 * layout and data grids) into the engine's style attributes; only the properties the control sets
 * are written, the rest keep the engine's defaults. Sizes in the template are millimetres.
 */
public class StyleParser {

    /**
     * 72 points per inch over 25.4 mm per inch, about 2.835. For example, a 1 mm line space
     * becomes about 2.835 points.
     */
    private static final float POINTS_PER_MM = 72f / 25.4f;

    /**
     * The style of the control, or null for a control that carries none (paper, picture, barcode,
     * header and footer).
     */
    public static StyleAttributes parseSA(Control control) {
        if (control instanceof Text) {
            return parseText((Text) control);
        }
        if (control instanceof LayoutGrid) {
            LayoutGrid grid = (LayoutGrid) control;
            // A grid starts from an empty style too, so unset font and border stay at the engine's
            // defaults.
            StyleAttributes sa = Styles.getEmptySA();
            parseFont(sa, grid.getFontName(), grid.getFontSize());
            parseBorder(sa, grid.getBorder());
            return sa;
        }
        return null;
    }

    private static StyleAttributes parseText(Text text) {
        StyleAttributes sa = Styles.getEmptySA();
        parseFont(sa, text.getFontName(), text.getFontSize());
        // The flags are only ever set to true, never to false, so an unset flag keeps the default.
        if (text.isBold()) {
            sa.setBold(true);
        }
        if (text.isItalic()) {
            sa.setItalic(true);
        }
        if (text.isUnderline()) {
            sa.setUnderline(true);
        }
        if (text.isStrikeThrough()) {
            sa.setStrikeThrough(true);
        }
        // When hexToColor gives no colour, the font colour is not set and the default stays.
        Color fontColor = KDPrinterUtils.hexToColor(text.getFontColor());
        if (fontColor != null) {
            sa.setFontColor(fontColor);
        }
        Color background = KDPrinterUtils.hexToColor(text.getBackgroundColor());
        if (background != null) {
            sa.setBackground(background);
        }
        if (text.getHorizontalAlign() != null) {
            sa.setHorizontalAlign(horizontal(text.getHorizontalAlign()));
        }
        if (text.getVerticalAlign() != null) {
            sa.setVerticalAlign(vertical(text.getVerticalAlign()));
        }
        // Only the exact value "WrapLine" turns wrapping on; any other overflow value leaves the
        // default.
        if ("WrapLine".equals(text.getTextOverFlow())) {
            sa.setWrapText(true);
        }
        if (text.getLineSpace() != null) {
            sa.setLinespacing(text.getLineSpace().floatValue() * POINTS_PER_MM);
        }
        if (text.getWordSpace() != null) {
            sa.setWordspacing(text.getWordSpace().floatValue() * POINTS_PER_MM);
        }
        if (text.getPadding() != null) {
            // The padding is rounded to whole points and applied to all four sides. For example, 2
            // mm gives round(5.67) = 6.
            int p = Math.round(text.getPadding().floatValue() * POINTS_PER_MM);
            sa.setPadding(new Rect(p, p, p, p));
        }
        parseBorder(sa, text.getBorder());
        return sa;
    }

    private static void parseFont(StyleAttributes sa, LocaleValue<String> fontName, LocaleValue<Integer> fontSize) {
        // A blank or whitespace-only font name is skipped, just like a missing one.
        String name = fontName == null ? null : fontName.getLocaleValue();
        if (name != null && !name.trim().isEmpty()) {
            sa.setFontName(name);
        }
        // The size is read as Object so that the instanceof check also rules out null. A
        // fractional size is cut to an int, so 10.5 becomes 10.
        Object size = fontSize == null ? null : fontSize.getLocaleValue();
        if (size instanceof Number) {
            sa.setFontSize(((Number) size).intValue());
        }
    }

    /**
     * Only "center" and "right" are recognised, ignoring case; "left", an unknown value or an
     * empty value all give LEFT.
     */
    private static Styles.HorizontalAlignment horizontal(String align) {
        if ("center".equalsIgnoreCase(align)) {
            return Styles.HorizontalAlignment.CENTER;
        }
        return "right".equalsIgnoreCase(align) ? Styles.HorizontalAlignment.RIGHT : Styles.HorizontalAlignment.LEFT;
    }

    /**
     * Only "top" and "bottom" are recognised; anything else gives MIDDLE.
     */
    private static Styles.VerticalAlignment vertical(String align) {
        if ("top".equalsIgnoreCase(align)) {
            return Styles.VerticalAlignment.TOP;
        }
        return "bottom".equalsIgnoreCase(align) ? Styles.VerticalAlignment.BOTTOM : Styles.VerticalAlignment.MIDDLE;
    }

    /**
     * Each side with a width above 0 gets a line of its style (solid, dashed, dotted, double; 2 or
     * more wide is thick) in its colour (black when none).
     */
    private static void parseBorder(StyleAttributes sa, LocaleValue<Border> value) {
        Border border = value == null ? null : value.getLocaleValue();
        // Without widths nothing is drawn, even if styles or colours are set; a missing style or
        // colour set passes null for each side.
        if (border == null || border.getWidth() == null) {
            return;
        }
        BorderProp<Number> width = border.getWidth();
        BorderProp<String> style = border.getStyle();
        BorderProp<String> color = border.getColor();
        side(sa, Styles.Position.TOP, width.getTop(), style == null ? null : style.getTop(), color == null ? null : color.getTop());
        side(sa, Styles.Position.RIGHT, width.getRight(), style == null ? null : style.getRight(), color == null ? null : color.getRight());
        side(sa, Styles.Position.BOTTOM, width.getBottom(), style == null ? null : style.getBottom(), color == null ? null : color.getBottom());
        side(sa, Styles.Position.LEFT, width.getLeft(), style == null ? null : style.getLeft(), color == null ? null : color.getLeft());
    }

    private static void side(StyleAttributes sa, Styles.Position pos, Number width, String style, String color) {
        // A side is skipped when its width is missing, zero or negative, or when its style is
        // "none".
        if (width == null || width.floatValue() <= 0 || "none".equalsIgnoreCase(style)) {
            return;
        }
        // A named style wins over the width: width 3 with style "dashed" gives DASHED. Without a
        // named style, width 2.5 gives THICK and width 1 gives SOLID.
        LineStyle line = LineStyle.SOLID;
        if ("dashed".equalsIgnoreCase(style)) {
            line = LineStyle.DASHED;
        } else if ("dotted".equalsIgnoreCase(style)) {
            line = LineStyle.DOTTED;
        } else if ("double".equalsIgnoreCase(style)) {
            line = LineStyle.DOUBLE_LINE_A;
        } else if (width.floatValue() >= 2) {
            line = LineStyle.THICK;
        }
        Color c = KDPrinterUtils.hexToColor(color);
        // A side with no colour, or a colour that hexToColor cannot read, is drawn in black.
        sa.setBorder(pos, line, c == null ? Color.BLACK : c);
    }
}
