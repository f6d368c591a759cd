/*
 * Checks how StyleParser.parseSA turns a control's style properties into engine style attributes,
 * which Styles.getStyle then resolves into a Style. The first test sets nearly every property of a
 * data-grid cell and checks each property after conversion, including per-side borders. The second
 * test checks the defaults of an empty cell and shows that a picture control yields no attributes
 * at all.
 */
package kd.bos.print.service.transform.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.BorderProp;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

class StyleParserTest {

    /** A cell's font, colours, alignment, wrap, padding (mm) and border sides become engine style; unset ones keep the defaults. */
    @Test
    void textStyleOfACell() {
        DataGridCell cell = new DataGridCell();
        cell.setFontName(new LocaleValue<>("黑体"));
        cell.setFontSize(new LocaleValue<>(12));
        cell.setFontColor("#ff0000");
        cell.setBackgroundColor("#00ff00");
        cell.setBold(true);
        cell.setHorizontalAlign("right");
        cell.setVerticalAlign("bottom");
        cell.setTextOverFlow("WrapLine");
        // Padding is given as 2 here and expected back as 6 on the left side, so the parser scales
        // the value rather than copying it.
        cell.setPadding(2);
        // Only three sides get widths. The right side is left unset and must come out as no
        // border, just as the zero-width left side does.
        BorderProp<Number> width = new BorderProp<>();
        width.setTop(1);
        width.setBottom(2);
        width.setLeft(0);
        BorderProp<String> lineStyle = new BorderProp<>();
        lineStyle.setTop("dashed");
        BorderProp<String> color = new BorderProp<>();
        color.setTop("#0000ff");
        // Only the top side gets a line style and a colour, so the bottom side shows which style
        // and colour the parser falls back to when just a width is given.
        Border border = new Border();
        border.setWidth(width);
        border.setStyle(lineStyle);
        border.setColor(color);
        cell.setBorder(new LocaleValue<>(border));

        // parseSA returns the attributes and getStyle resolves them against the engine defaults;
        // the assertions below read the resolved style.
        Style style = Styles.getStyle(StyleParser.parseSA(cell));

        assertEquals("黑体", style.getFontName());
        assertEquals(12, style.getFontSize());
        assertEquals(Color.RED, style.getFontColor());
        assertEquals(Color.GREEN, style.getBackground());
        assertTrue(style.isBold() && !style.isItalic() && style.isWrapText());
        assertEquals(Styles.HorizontalAlignment.RIGHT, style.getHorizontalAlign());
        assertEquals(Styles.VerticalAlignment.BOTTOM, style.getVerticalAlign());
        assertEquals(6, style.getPadding().getLeft());
        assertEquals(LineStyle.DASHED, style.getBorderLineStyle(Styles.Position.TOP));
        assertEquals(Color.BLUE, style.getBorderColor(Styles.Position.TOP));
        // A bottom width of 2 with no style or colour set becomes a THICK line in black.
        assertEquals(LineStyle.THICK, style.getBorderLineStyle(Styles.Position.BOTTOM));
        assertEquals(Color.BLACK, style.getBorderColor(Styles.Position.BOTTOM));
        // Width 0 on the left and no width on the right both yield a null border.
        assertTrue(style.getBorderLineStyle(Styles.Position.LEFT).isNullBorder());
        assertTrue(style.getBorderLineStyle(Styles.Position.RIGHT).isNullBorder());
    }

    /** Unset properties keep the engine's defaults; a control without style properties has none. */
    @Test
    void unsetPropertiesKeepDefaultsAndPicturesHaveNone() {
        StyleAttributes sa = StyleParser.parseSA(new DataGridCell());
        Style style = Styles.getStyle(sa);
        // An empty cell keeps the engine's default font, left alignment and no wrapping.
        assertEquals("宋体", style.getFontName());
        assertEquals(Styles.HorizontalAlignment.LEFT, style.getHorizontalAlign());
        assertFalse(style.isWrapText());
        // An Image has no text style, so parseSA returns null instead of empty attributes.
        assertNull(StyleParser.parseSA(new Image()));
    }
}
