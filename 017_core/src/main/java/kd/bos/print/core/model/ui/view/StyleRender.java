/*
 * Draws by a style onto a Graphics: the four border lines of a box, the content box left inside
 * padding and borders, text split into lines and aligned in a box, and pictures clipped to a box.
 * getContentBounds yields a Rectangle of the kind drawText and drawImange take. A per-thread
 * black-and-white switch, set through setBlackWhite, turns each border and font colour drawn
 * afterwards on that thread into black until it is set again.
 */
package kd.bos.print.core.model.ui.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.common.util.ScaleUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Border;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.swing.KDFont;

/**
 * Draws by a style: borders, the content box inside padding and borders, aligned and wrapped text,
 * and pictures.
 */
public class StyleRender {
    /**
     * Kept per thread, so print jobs on separate threads set it independently; it starts false and
     * keeps its value on a thread until set again.
     */
    private static final ThreadLocal<Boolean> BLACK_WHITE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Draws the following colours as black (for black and white printing).
     */
    public static void setBlackWhite(boolean blackWhite) {
        BLACK_WHITE.set(blackWhite);
    }

    /**
     * Border and font colours pass through here; with the switch on, each becomes black whatever
     * the style says.
     */
    private static Color color(Color c) {
        return BLACK_WHITE.get() ? Color.BLACK : c;
    }

    /**
     * Draws the four sides of the box from (x, y) to (x + width, y + height), each with its own
     * border from the style; the last two arguments of each drawLine call point into the box, so a
     * double line's second stroke lands inside it. A null style draws nothing.
     */
    public static void drawBorders(float x, float y, float width, float height, Style style, Graphics g) {
        if (style == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        // Colour and stroke are saved here and restored at the end, so the caller's graphics state
        // is the same after the borders as before.
        Color oldColor = g2.getColor();
        java.awt.Stroke oldStroke = g2.getStroke();
        float x2 = x + width;
        float y2 = y + height;
        drawLine(g2, style.getBorder(Styles.Position.TOP), x, y, x2, y, 0, 1);
        drawLine(g2, style.getBorder(Styles.Position.BOTTOM), x, y2, x2, y2, 0, -1);
        drawLine(g2, style.getBorder(Styles.Position.LEFT), x, y, x, y2, 1, 0);
        drawLine(g2, style.getBorder(Styles.Position.RIGHT), x2, y, x2, y2, -1, 0);
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    /**
     * dx and dy give the inward direction, one of them 0; a double line repeats the stroke 2 units
     * that way, e.g. a top edge at y = 10 gets a second line at y = 12.
     */
    private static void drawLine(Graphics2D g2, Border border, float x1, float y1, float x2, float y2, int dx, int dy) {
        LineStyle ls = border.getLineStyle();
        // A side whose line style is the null border is skipped without touching colour or stroke.
        if (ls.isNullBorder()) {
            return;
        }
        g2.setColor(color(border.getColor()));
        // Dashed draws 4 on and 2 off, dotted 1 on and 2 off; a null dash array makes every other
        // style solid.
        float[] dash = ls == LineStyle.DASHED ? new float[] {4, 2} : ls == LineStyle.DOTTED ? new float[] {1, 2} : null;
        // Thick lines are 2 wide and all others 1; butt caps end the line at its end points
        // without extending it.
        g2.setStroke(new BasicStroke(ls == LineStyle.THICK ? 2 : 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
        g2.draw(new Line2D.Float(x1, y1, x2, y2));
        if (ls == LineStyle.DOUBLE_LINE_A || ls == LineStyle.DOUBLE_LINE_B) {
            g2.draw(new Line2D.Float(x1 + 2 * dx, y1 + 2 * dy, x2 + 2 * dx, y2 + 2 * dy));
        }
    }

    /**
     * The box left for content inside the padding and the border lines.
     */
    public static Rectangle getContentBounds(int width, int height, Style style) {
        // Without a style the whole area is content.
        if (style == null) {
            return new Rectangle(0, 0, width, height);
        }
        Rect p = style.getPadding();
        // Each side loses its padding plus its border line width, e.g. width 100 with left padding
        // 2, a 1-wide left border, right padding 2 and a 1-wide right border gives x = 3 and width
        // 94.
        int left = p.getLeft() + style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
        int top = p.getTop() + style.getBorderLineStyle(Styles.Position.TOP).getWidth();
        int right = p.getRight() + style.getBorderLineStyle(Styles.Position.RIGHT).getWidth();
        int bottom = p.getBottom() + style.getBorderLineStyle(Styles.Position.BOTTOM).getWidth();
        // Width and height are clamped at 0 when padding and borders take more than the area.
        return new Rectangle(left, top, Math.max(0, width - left - right), Math.max(0, height - top - bottom));
    }

    /**
     * Draws the text in the box, wrapped at the box width when the style wraps, aligned by the
     * style; clipped to the box when keepClip is set.
     */
    public static void drawText(Graphics g, Rectangle rect, String text, Style style, boolean keepClip, int angle) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // A copy of the graphics, so the clip, rotation, font and colour set below never reach the
        // caller; it is disposed in finally even when drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (keepClip) {
                g2.clip(rect);
            }
            if (angle != 0) {
                // Turns the text by angle degrees about the box centre; the minus sign makes a
                // positive angle turn counter-clockwise on a y-down device.
                g2.rotate(-Math.toRadians(angle), rect.getCenterX(), rect.getCenterY());
            }
            // the print font's own file, so the text is measured as the PDF draws it
            Font font = KDFont.loadFontFromJAR(style.getFontName(),
                (style.isBold() ? Font.BOLD : 0) | (style.isItalic() ? Font.ITALIC : 0), style.getFontSize());
            if (font == null) {
                // at the point size when drawing a form (print, PDF), else scaled to the screen
                font = style.getKDFont().getFont();
            }
            g2.setFont(font);
            g2.setColor(color(style.getFontColor()));
            FontMetrics fm = g2.getFontMetrics(font);
            // Without wrapping the width is Integer.MAX_VALUE, so only line breaks in the text
            // split it.
            List<String> lines = lines(text, fm, style.isWrapText() ? rect.width : Integer.MAX_VALUE);
            // Line spacing is added to every line's font height, rounded to whole units.
            int lineHeight = fm.getHeight() + Math.round(style.getLinespacing());
            int total = lineHeight * lines.size();
            int y = rect.y;
            if (style.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
                y += (rect.height - total) / 2;
            } else if (style.getVerticalAlign() == Styles.VerticalAlignment.BOTTOM) {
                y += rect.height - total;
            }
            for (String line : lines) {
                int w = fm.stringWidth(line);
                int x = rect.x;
                if (style.getHorizontalAlign() == Styles.HorizontalAlignment.CENTER) {
                    x += (rect.width - w) / 2;
                } else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
                    x += rect.width - w;
                }
                // drawString takes the baseline, so the line's top is moved down by the ascent.
                int base = y + fm.getAscent();
                g2.drawString(line, x, base);
                // The underline sits 1 unit below the baseline; the strike line below sits a third
                // of the ascent above it.
                if (style.isUnderline()) {
                    g2.drawLine(x, base + 1, x + w, base + 1);
                }
                if (style.isStrikeThrough()) {
                    g2.drawLine(x, base - fm.getAscent() / 3, x + w, base - fm.getAscent() / 3);
                }
                y += lineHeight;
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Splits at \n or \r\n, then breaks a paragraph before the character that would make the line
     * wider than width; a line always keeps its first character, so a character wider than width
     * still gets a line of its own and the loop always moves on. The -1 limit keeps trailing empty
     * paragraphs, so "a\n" gives two lines and the empty one still takes a line height. Example:
     * characters 10 wide and width 25 turn "abcd" into "ab" and "cd".
     */
    private static List<String> lines(String text, FontMetrics fm, int width) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\r?\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < para.length(); i++) {
                char c = para.charAt(i);
                if (line.length() > 0 && fm.stringWidth(line.toString() + c) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Draws the picture in the box by the scale mode (see ScaleUtil); unscaled pictures keep their
     * size and are clipped.
     */
    public static void drawImange(Image image, Rectangle rect, Style style, int scale, Graphics g) {
        if (image == null) {
            return;
        }
        // The caller's clip is saved and put back after drawing; clipRect intersects it with the
        // box.
        Shape oldClip = g.getClip();
        g.clipRect(rect.x, rect.y, rect.width, rect.height);
        // Only the stretch mode scales, to the full box whatever the picture's proportions; any
        // other scale value draws the picture at its own size from the box's top left, cut by the
        // clip.
        if (scale == ScaleUtil.SCALE_STRETCH) {
            g.drawImage(image, rect.x, rect.y, rect.width, rect.height, null);
        } else {
            g.drawImage(image, rect.x, rect.y, null);
        }
        g.setClip(oldClip);
    }
}
