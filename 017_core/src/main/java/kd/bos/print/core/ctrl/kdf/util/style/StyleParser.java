/*
 * Turns string-valued style settings into editable attributes. Both parseSA variants start from
 * empty attributes and pass each key and raw string through one converter, so only the keys it
 * knows are set and everything else stays unset and reads as the default. A legacy size attribute
 * is read only if upgrade has renamed it first, since the converter has no case for it.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.Iterator;

import org.jdom.Element;

import kd.bos.metadata.print.control.BaseControl;
import kd.bos.print.core.model.widget.StyleAccess;

/**
 * Reads the style of an old-style template's control, or of a style node of a template's XML:
 * font (name, size, bold, italic, underline, strike-through), colours ("#rrggbb"), alignment,
 * wrapping and a border ("border": "solid", "dashed", ... on every side).
 */
public class StyleParser {

    private StyleParser() {
    }

    public static StyleAttributes parseSA(BaseControl<?> control) {
        StyleAttributes sa = Styles.getEmptySA();
        set(sa, "fontName", control.getString("fontName"));
        set(sa, "fontSize", control.getString("fontSize"));
        set(sa, "bold", control.getString("bold"));
        set(sa, "italic", control.getString("italic"));
        set(sa, "underline", control.getString("underline"));
        set(sa, "strikeThrough", control.getString("strikeThrough"));
        set(sa, "foreColor", control.getString("foreColor"));
        set(sa, "backColor", control.getString("backColor"));
        set(sa, "horizontalAlign", control.getString("horizontalAlign"));
        set(sa, "verticalAlign", control.getString("verticalAlign"));
        set(sa, "wrap", control.getString("wrap"));
        set(sa, "border", control.getString("border"));
        return sa;
    }

    /**
     * A style node: its attributes are the same keys as a control's.
     */
    public static StyleAttributes parseSA(Element node) {
        StyleAttributes sa = Styles.getEmptySA();
        // Unknown attribute names reach the converter's default branch and are skipped.
        for (Iterator<?> it = node.getAttributes().iterator(); it.hasNext();) {
            org.jdom.Attribute a = (org.jdom.Attribute) it.next();
            set(sa, a.getName(), a.getValue());
        }
        return sa;
    }

    /**
     * Older templates name the font size "size"; it is renamed before the nodes are read.
     */
    public static void upgrade(Element styles) {
        for (Iterator<?> it = styles.getChildren().iterator(); it.hasNext();) {
            Element node = (Element) it.next();
            // When a node has both names, size is left in place and fontSize is kept, so the
            // node's font size comes from fontSize.
            if (node.getAttribute("size") != null && node.getAttribute("fontSize") == null) {
                node.setAttribute("fontSize", node.getAttributeValue("size"));
                node.removeAttribute("size");
            }
        }
    }

    private static void set(StyleAttributes sa, String key, String value) {
        // A null or blank value leaves the attribute unset rather than clearing it.
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        switch (key) {
            case "fontName":
                sa.setFontName(value);
                break;
            case "fontSize":
                // Fractional sizes are cut toward zero, so "10.5" gives 10; a non-number throws
                // NumberFormatException.
                sa.setFontSize((int) Float.parseFloat(value));
                break;
            case "bold":
                // Boolean.parseBoolean reads "true" in any case as true and every other text as
                // false.
                sa.setBold(Boolean.parseBoolean(value));
                break;
            case "italic":
                sa.setItalic(Boolean.parseBoolean(value));
                break;
            case "underline":
                sa.setUnderline(Boolean.parseBoolean(value));
                break;
            case "strikeThrough":
                sa.setStrikeThrough(Boolean.parseBoolean(value));
                break;
            case "foreColor":
                sa.setFontColor(StyleAccess.string2color(value));
                break;
            case "backColor":
                sa.setBackground(StyleAccess.string2color(value));
                break;
            case "horizontalAlign":
                sa.setHorizontalAlign(Styles.HorizontalAlignment.valueOf(value.toUpperCase()));
                break;
            case "verticalAlign":
                String v = value.toUpperCase();
                // "center" becomes MIDDLE, the name of the vertical centre. Other values must
                // match TOP, MIDDLE or BOTTOM after upper-casing, or valueOf throws
                // IllegalArgumentException.
                sa.setVerticalAlign(Styles.VerticalAlignment.valueOf("CENTER".equals(v) ? "MIDDLE" : v));
                break;
            case "wrap":
                sa.setWrapText(Boolean.parseBoolean(value));
                break;
            case "border":
                // The name is upper-cased to an enum name, e.g. "double_line_a" to DOUBLE_LINE_A,
                // and the same black line is set on all four sides; "null_line" sets every side to
                // no line.
                LineStyle line = LineStyle.valueOf(value.toUpperCase());
                for (Styles.Position p : Styles.Position.values()) {
                    sa.setBorder(p, line, Color.BLACK);
                }
                break;
            default:
        }
    }
}
