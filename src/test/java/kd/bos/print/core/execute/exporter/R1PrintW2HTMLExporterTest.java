/*
 * Each test builds a one-page model, turns its design page into widgets and then HTML through
 * pageHtml, and matches the markup with regular expressions.
 */
package kd.bos.print.core.execute.exporter;

import static kd.bos.print.core.execute.PrintEngineFixture.BILL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.execute.importer.R1PrintD2WImporter;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.utils.HtmlContext;
import kd.bos.print.service.provider.UserServiceProvider;

/**
 * How a page's widgets are written as HTML: a text's style as CSS of its block, a layout grid as a
 * table whose merged cells span rows and columns.
 */
class R1PrintW2HTMLExporterTest {

    /**
     * The layout result is discarded; the call is made for the ExecuteContext it installs. The
     * UserServiceProvider is registered only afterwards, because layout() replaces the context and
     * its service proxy and would drop a service registered earlier.
     */
    private static String pageHtml(ReportModel model) throws Exception {
        // the runtime model of a layout, for its data helper
        PrintEngineFixture.layout(model, PrintEngineFixture.data(BILL, Collections.singletonList(new DataRowSet())), null);
        ExecuteContext.get().getServiceProxy().register(new UserServiceProvider());
        RuntimeModel rm = new RuntimeModel(model);
        HtmlContext.get().setPrintInfo(model.getR1PrintInfo());
        PWPage page = (PWPage) new R1PrintD2WImporter(null, null).translate(model.getPages().get(0));
        return new R1PrintW2HTMLExporter().translate(page, new ExecuteHelper(rm));
    }

    @Test
    void textStyleBecomesCss() throws Exception {
        // A fixed text bound to "标题" with no data source, given size 16, bold, italic, underline,
        // red, centred text and a solid blue bottom border.
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        TextObject text = PrintEngineFixture.text("title", 0, 0, 900, 100, null, "标题");
        StyleAttributes sa = Styles.getEmptySA();
        sa.setFontSize(16);
        sa.setBold(true);
        sa.setItalic(true);
        sa.setUnderline(true);
        sa.setFontColor(Color.RED);
        sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
        sa.setBorder(Styles.Position.BOTTOM, LineStyle.SOLID, Color.BLUE);
        text.setStyleAttribute(sa);
        PrintEngineFixture.page(model).addChild(text);
        String html = pageHtml(model);
        // Group 1 is the style of the outer div that holds the font and border CSS; group 2 is the
        // inner div's style, written with a space after "style=", which holds the alignment.
        Matcher block = Pattern.compile("<div style=\"([^\"]*font-size[^\"]*)\"><div style= \"([^\"]*)\">标题</div>").matcher(html);
        assertTrue(block.find(), html);
        String css = block.group(1);
        // The style sets no font family, so 宋体 is expected from the fixture's default font. Red
        // and blue become #ff0000 and #0000ff, and with only a bottom border set, the top border
        // is written as 0.
        for (String p : new String[] {"font-family:宋体;", "font-size:16pt;", "font-weight:bold;", "font-style:italic;",
            "text-decoration:underline;", "color:#ff0000;", "border-bottom-width:1px;", "border-bottom-color:#0000ff;", "border-top:0;"}) {
            assertTrue(css.contains(p), p + " in " + css);
        }
        assertTrue(block.group(2).contains("text-align:CENTER;"), block.group(2));
    }

    @Test
    void layoutGridIsATableWithMergedCells() throws Exception {
        LayoutGrid grid = PrintEngineFixture.mergedLayoutGrid(300, 300, 300);
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        PrintEngineFixture.page(model).addChild(grid);
        String html = pageHtml(model);
        String table = html.substring(html.indexOf("<table"), html.indexOf("</table>"));
        // Splitting on a tag yields one more piece than the number of tags, since text precedes
        // the first one; three rows give four pieces. The substring starts at "<table" and stops
        // before "</table>".
        assertEquals(3, table.split("<tr").length - 1);
        // seven cells: the merge "across" covers c01, "down" covers c22
        assertEquals(7, table.split("<td").length - 1, table);
        // Nine cells minus c01, covered by "across", and c22, covered by "down", leave the seven
        // cells counted above.
        assertTrue(Pattern.compile("<td colspan=\"2\"[^>]*>c00</td>").matcher(table).find(), table);
        assertTrue(Pattern.compile("<td rowspan=\"2\"[^>]*>c12</td>").matcher(table).find(), table);
        assertFalse(table.contains(">c01<") || table.contains(">c22<"), table);
    }
}
