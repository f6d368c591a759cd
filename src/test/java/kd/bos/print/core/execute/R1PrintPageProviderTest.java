/*
 * Checks how R1PrintPageProvider turns design pages into printed pages: a bill whose entry grid
 * overflows onto several pages, several design pages sharing one page total, system texts bound to
 * plain words, and economize-paper packing across and down a sheet. Each test builds its model
 * with PrintEngineFixture and lays it out over rows of the "bill" source. It then checks either
 * the texts collected from the pages or the positions of Page painters nested in a sheet.
 * entryGrid and billRows supply the entry grid and rows shared by several tests.
 */
package kd.bos.print.core.execute;

import static kd.bos.print.core.execute.PrintEngineFixture.BILL;
import static kd.bos.print.core.execute.PrintEngineFixture.row;
import static kd.bos.print.core.execute.PrintEngineFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.HeaderFooterObject;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;

class R1PrintPageProviderTest {

    /**
     * An 1800-lom grid of three 600-lom columns on the "bill.entry" source, with a title row, a
     * detail row bound to seq, material and qty, and a statistics row, each 80 lom high.
     * laysOutBillIntoPages expects the title text 物料 exactly once on every page.
     */
    static DataGrid entryGrid(int y) {
        DataGrid grid = new DataGrid();
        grid.setId("entry");
        grid.setYLom(y);
        grid.setWidthLom(1800);
        grid.setDatasource(BILL + ".entry");
        grid.setNormalRowEveryPage(true);
        for (int j = 0; j < 3; j++) {
            grid.addColumn().setWidthLom(600);
        }
        String[] titles = {"序号", "物料", "数量"};
        String[] fields = {"seq", "material", "qty"};
        AbstractRow title = grid.addRow(1);
        AbstractRow detail = grid.addRow(2);
        AbstractRow stat = grid.addRow(6);
        for (AbstractRow r : new AbstractRow[] {title, detail, stat}) {
            r.setHeightLom(80);
        }
        for (int j = 0; j < 3; j++) {
            title.getCell(j).setBindField(titles[j]);
            detail.getCell(j).setDatasource(BILL + ".entry");
            detail.getCell(j).setBindField(fields[j]);
        }
        // The title and "合计" cells have no data source, so they print their bind field literally;
        // the third statistics cell sums qty over the entry rows.
        stat.getCell(0).setBindField("合计");
        DataGridCell sum = (DataGridCell) stat.getCell(2);
        sum.setDatasource(BILL + ".entry");
        sum.setBindField("qty");
        // For billRows(60) the sum is 1 + 2 + … + 60 = 1830, the text laysOutBillIntoPages looks
        // for on the last page.
        sum.setStatType("sum");
        return grid;
    }

    /**
     * Row i (from 1) has seq i, material "M" with two digits (M01, M02 …) and qty i. Only the
     * first row also carries billno and customer, which the main source reads from the same rows;
     * entries must be at least 1 or rows.get(0) throws.
     */
    static List<DataRowSet> billRows(int entries) {
        List<DataRowSet> rows = new ArrayList<>();
        for (int i = 1; i <= entries; i++) {
            rows.add(row("seq", new IntegerField(i), "material", new TextField(String.format("M%02d", i)),
                    "qty", new DecimalField(new BigDecimal(i))));
        }
        rows.get(0).add("billno", new TextField("BILL-001"));
        rows.get(0).add("customer", new TextField("北方公司"));
        return rows;
    }

    /** A bill with a header text, a layout grid, a 60-row entry grid and a footer. */
    @Test
    void laysOutBillIntoPages() {
        // A page 2770 lom high: the bill number at y 0, the layout grid at 100, the entry grid at
        // 300 and the footer at 2690, ending at 2770. Sixty detail rows of 80 lom need 4800 lom,
        // more than one page can hold, so the grid must break.
        ReportModel model = PrintEngineFixture.model(1900, 2770);
        R1PrintPage page = PrintEngineFixture.page(model);
        page.addChild(text("billno", 0, 0, 900, 80, BILL, "billno"));

        LayoutGrid head = new LayoutGrid();
        head.setId("head");
        head.setYLom(100);
        head.setWidthLom(1800);
        head.setHeightLom(80);
        head.addColumn().setWidthLom(900);
        head.addColumn().setWidthLom(900);
        head.addRow(1).setHeightLom(80);
        head.getCell(0, 0).setBindField("客户");
        LayoutGridCell customer = (LayoutGridCell) head.getCell(0, 1);
        customer.setDatasource(BILL);
        customer.setBindField("customer");
        page.addChild(head);

        page.addChild(entryGrid(300));

        HeaderFooterObject footer = new HeaderFooterObject(HeaderFooterObject.TYPE_FOOTER);
        footer.setId("footer");
        footer.setYLom(2690);
        footer.setWidthLom(1900);
        footer.setHeightLom(80);
        // The formula joins the page number and total, so page 2 of 3 prints "第2/3页", the text
        // checked on each page below.
        footer.addChild(text("pageno", 0, 0, 900, 80, "$DsKey=[System]",
                "=\"第\" + getPageNumber() + \"/\" + getPageTotal() + \"页\""));
        page.addChild(footer);

        PrintEngineFixture.Result result = PrintEngineFixture.layout(model,
                PrintEngineFixture.data(BILL, billRows(60)), null);

        int pages = result.pages.size();
        assertTrue(pages > 1, "pages: " + pages);
        List<String> first = result.texts(0);
        assertTrue(first.contains("BILL-001"), first.toString());
        assertTrue(first.contains("北方公司"), first.toString());
        for (int i = 0; i < pages; i++) {
            List<String> texts = result.texts(i);
            assertEquals(1, Collections.frequency(texts, "物料"), "title row on page " + (i + 1));
            assertTrue(texts.contains("第" + (i + 1) + "/" + pages + "页"), texts.toString());
        }
        List<String> all = result.allTexts();
        for (int i = 1; i <= 60; i++) {
            // Every material printed exactly once across all pages means no row is lost or
            // repeated at a page break.
            assertEquals(1, Collections.frequency(all, String.format("M%02d", i)), "M" + i);
        }
        assertTrue(result.texts(pages - 1).contains("1830"), result.texts(pages - 1).toString());
    }

    /**
     * Placed at y 1100 so the 80-lom footer ends at 1200, the height of the pages it is used on;
     * it prints "n/total".
     */
    private static HeaderFooterObject pageNumberFooter() {
        HeaderFooterObject footer = new HeaderFooterObject(HeaderFooterObject.TYPE_FOOTER);
        footer.setId("footer");
        footer.setYLom(1100);
        footer.setWidthLom(1900);
        footer.setHeightLom(80);
        footer.addChild(text("pageno", 0, 0, 900, 80, "$DsKey=[System]", "=getPageNumber() + \"/\" + getPageTotal()"));
        return footer;
    }

    /** Every design page is laid out and counted in the page total. */
    @Test
    void pagesOfEveryDesignPageAreOutput() {
        // Two design pages, each with a fixed text and its own footer, laid out over an empty row
        // list. Getting "1/2" and "2/2" shows the total counts pages from both design pages.
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        R1PrintPage second = new R1PrintPage();
        second.setId("page2");
        second.setWidthLom(1900);
        second.setHeightLom(1200);
        PrintEngineFixture.page(model).addChild(text("a", 0, 0, 900, 80, "", "first design page"));
        PrintEngineFixture.page(model).addChild(pageNumberFooter());
        second.addChild(text("b", 0, 0, 900, 80, "", "second design page"));
        second.addChild(pageNumberFooter());
        model.addPage(second);

        PrintEngineFixture.Result result = PrintEngineFixture.layout(model,
                PrintEngineFixture.data(BILL, Collections.emptyList()), null);

        assertEquals(2, result.pages.size());
        assertEquals(List.of("first design page", "1/2"), result.texts(0));
        assertEquals(List.of("second design page", "2/2"), result.texts(1));
    }

    /** A system text (body or footer) bound to plain text, not a formula, does not stop the print. */
    @Test
    void systemTextWithoutFormulaPrints() {
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        PrintEngineFixture.page(model).addChild(text("a", 0, 0, 900, 80, "", "body"));
        // Both "note" and the footer's "caption" are system texts whose bind field is not a
        // formula. The test asserts only that there is one page and that "body" and "1/1" still
        // print, not what these two show.
        PrintEngineFixture.page(model).addChild(text("note", 0, 100, 900, 80, "$DsKey=[System]", "note"));
        HeaderFooterObject footer = pageNumberFooter();
        footer.addChild(text("caption", 900, 0, 900, 80, "$DsKey=[System]", "caption"));
        PrintEngineFixture.page(model).addChild(footer);

        PrintEngineFixture.Result result = PrintEngineFixture.layout(model,
                PrintEngineFixture.data(BILL, Collections.emptyList()), null);

        assertEquals(1, result.pages.size());
        assertTrue(result.texts(0).containsAll(List.of("body", "1/1")), result.texts(0).toString());
    }

    /** Economize paper across: a narrow page, then wider ones, sit side by side without overlapping. */
    @Test
    void pagesOfDifferentWidthsArePackedAcrossWithoutOverlap() {
        // With horizontal economize paper on, three design pages whose only text is 300, 600 and
        // 600 lom wide are expected on a single sheet.
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        model.getR1PrintInfo().setHorEconomizePaper(true);
        int[] widths = {300, 600, 600};
        for (int i = 0; i < widths.length; i++) {
            R1PrintPage page = i == 0 ? PrintEngineFixture.page(model) : new R1PrintPage();
            if (i > 0) {
                page.setId("page" + i);
                page.setWidthLom(1900);
                page.setHeightLom(1200);
                model.addPage(page);
            }
            page.addChild(text("t" + i, 0, 0, widths[i], 80, "", "page " + i));
        }

        PrintEngineFixture.Result result = PrintEngineFixture.layout(model,
                PrintEngineFixture.data(BILL, Collections.emptyList()), null);

        assertEquals(1, result.pages.size());
        List<Page> packed = new java.util.ArrayList<>();
        packed.add(result.pages.get(0));
        for (IPainter p : result.pages.get(0).getAllPainter()) {
            if (p instanceof Page) {
                packed.add((Page) p);
            }
        }
        // The list holds the sheet itself plus the Page painters nested in it, so three entries
        // means two nested pages; the assertion after this one checks that the second nested page
        // starts at or right of the first one's right edge.
        assertEquals(3, packed.size());
        assertTrue(packed.get(2).getX() >= packed.get(1).getX() + packed.get(1).getWidth(),
                packed.get(1).getX() + "+" + packed.get(1).getWidth() + " > " + packed.get(2).getX());
    }

    /** Economize paper: pages cut to their content are packed down one sheet. */
    @Test
    void smallPagesArePackedOntoOneSheet() {
        // Vertical economize paper with 50 lom between packed pages, and an entry grid at y 100
        // with fixed rows per page (count 2), laid out over six entry rows.
        ReportModel model = PrintEngineFixture.model(1900, 2770);
        model.getR1PrintInfo().setVerEconomizePaper(true);
        model.getR1PrintInfo().setVerPageSpace(50);
        DataGrid grid = entryGrid(100);
        grid.setFixedRowAtPage(true);
        grid.setFixedRowCount(2);
        PrintEngineFixture.page(model).addChild(grid);

        PrintEngineFixture.Result result = PrintEngineFixture.layout(model,
                PrintEngineFixture.data(BILL, billRows(6)), null);

        assertEquals(1, result.pages.size());
        Page sheet = result.pages.get(0);
        List<Page> packed = new java.util.ArrayList<>();
        for (IPainter p : sheet.getAllPainter()) {
            if (p instanceof Page) {
                packed.add((Page) p);
            }
        }
        // Two pages are nested in the one sheet; the first starts below the sheet's top and the
        // second lies further down, and all six materials still print exactly once.
        assertEquals(2, packed.size());
        assertTrue(packed.get(0).getY() > 0 && packed.get(1).getY() > packed.get(0).getY());
        List<String> texts = result.allTexts();
        for (int i = 1; i <= 6; i++) {
            assertEquals(1, Collections.frequency(texts, String.format("M%02d", i)), "M" + i);
        }
    }
}
