/*
 * Tests how data grid runners spread detail rows over pages: a title printed once or on each page,
 * page sums and grand totals, a fixed row count per page, merged cells, and rows that grow with
 * their text. A helper builds a grid with two 900-wide columns bound to the bill's entry: a title
 * row, one detail row and one statistic row per named type, each row 80 high. Another helper lays
 * it out on a 1900 by 1200 page with n entry rows whose materials are M1..Mn and whose quantities
 * are 1..n. Assertions find detail rows by their M material and read a statistic as the text
 * following its label.
 */
package kd.bos.print.core.model.widget.runner.grid;

import static kd.bos.print.core.execute.PrintEngineFixture.BILL;
import static kd.bos.print.core.execute.PrintEngineFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;

/**
 * How the data grid runners break rows into pages: title rows once or on every page, page and
 * grand totals, and a fixed number of rows per page.
 */
class GridRunnerTest {
    /**
     * Detail cells and statistic values bind to this entry data source under the bill, not to the
     * bill itself.
     */
    private static final String ENTRY = BILL + ".entry";

    /** A grid of material and quantity columns: title, detail and the given statistic rows. */
    private static DataGrid grid(boolean titleEveryPage, String... stats) {
        DataGrid grid = new DataGrid();
        grid.setId("lines");
        grid.setYLom(200);
        grid.setDatasource(ENTRY);
        grid.setNormalRowEveryPage(titleEveryPage);
        grid.addColumn().setWidthLom(900);
        grid.addColumn().setWidthLom(900);
        AbstractRow title = grid.addRow(1);
        title.getCell(0).setBindField("物料");
        // The title cells carry the captions the tests search for; 物料 marks every place the title
        // row was printed.
        title.getCell(1).setBindField("数量");
        AbstractRow detail = grid.addRow(2);
        detail.getCell(0).setDatasource(ENTRY);
        detail.getCell(0).setBindField("material");
        detail.getCell(1).setDatasource(ENTRY);
        detail.getCell(1).setBindField("qty");
        for (String stat : stats) {
            AbstractRow row = grid.addRow(6);
            // The statistic's name is the label cell's text, and the next cell computes that
            // statistic over qty. valueAfter relies on this pair printing side by side.
            row.getCell(0).setBindField(stat);
            DataGridCell value = (DataGridCell) row.getCell(1);
            value.setDatasource(ENTRY);
            value.setBindField("qty");
            value.setStatType(stat);
        }
        // Every row is set to the same height, so how many rows fit on a page depends only on the
        // page height.
        for (int i = 0; i < grid.getRowsCount(); i++) {
            grid.getRow(i).setHeightLom(80);
        }
        return grid;
    }

    private static PrintEngineFixture.Result layout(DataGrid grid, int rows) {
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        PrintEngineFixture.page(model).addChild(grid);
        List<DataRowSet> data = new ArrayList<>();
        for (int i = 1; i <= rows; i++) {
            // Row i has material Mi and quantity i, so the number after M equals the row's
            // quantity.
            data.add(row("material", new TextField("M" + i), "qty", new DecimalField(new BigDecimal(i))));
        }
        return PrintEngineFixture.layout(model, PrintEngineFixture.data(BILL, data), null);
    }

    /** The quantities of the detail rows on a page (materials M1, M2, ...). */
    private static List<Integer> detailRows(List<String> texts) {
        List<Integer> rows = new ArrayList<>();
        for (String t : texts) {
            // Only texts of the form M followed by digits count as detail rows. Captions, labels
            // and numeric totals are skipped, and the quantity is recovered from the material
            // name.
            if (t.matches("M\\d+")) {
                rows.add(Integer.parseInt(t.substring(1)));
            }
        }
        return rows;
    }

    private static String valueAfter(List<String> texts, String label) {
        // Uses the first occurrence of the label and returns the text printed right after it.
        return texts.get(texts.indexOf(label) + 1);
    }

    @Test
    void titleOnceThenRowsFlowOverPagesWithGrandTotals() {
        // With 41 rows: sum 1..41 = 41*42/2 = 861, avg 861/41 = 21, max 41, min 1, count 41.
        PrintEngineFixture.Result result = layout(grid(false, "sum", "avg", "max", "min", "count"), 41);
        assertTrue(result.pages.size() > 1);
        List<String> all = result.allTexts();
        // The title-on-every-page flag is off, so the title appears once across all pages.
        assertEquals(1, Collections.frequency(all, "物料"));
        assertEquals(41, detailRows(all).size());
        assertEquals("861", valueAfter(all, "sum"));
        assertEquals("21", valueAfter(all, "avg"));
        assertEquals("41", valueAfter(all, "max"));
        assertEquals("1", valueAfter(all, "min"));
        assertEquals("41", valueAfter(all, "count"));
        // The count label is second to last and its value last, so the totals close the grid's
        // output.
        assertEquals("count", all.get(all.size() - 2));
    }

    @Test
    void pageSumRowsCloseEveryPageAndTotalsEndTheGrid() {
        // 40 rows with the title on every page; the grand sum is 40*41/2 = 820.
        PrintEngineFixture.Result result = layout(grid(true, "pageSum", "sum"), 40);
        int pages = result.pages.size();
        assertTrue(pages > 1);
        int seen = 0;
        for (int p = 0; p < pages; p++) {
            List<String> texts = result.texts(p);
            assertEquals("物料", texts.get(0), "title first on page " + (p + 1));
            List<Integer> rows = detailRows(texts);
            seen += rows.size();
            int pageSum = rows.stream().mapToInt(Integer::intValue).sum();
            // Each page's page sum must equal the quantities of the detail rows printed on that
            // same page.
            assertEquals(String.valueOf(pageSum), valueAfter(texts, "pageSum"), "page " + (p + 1));
        }
        assertEquals(40, seen);
        assertEquals("820", valueAfter(result.texts(pages - 1), "sum"));
    }

    @Test
    void fixedRowsPerPage() {
        DataGrid grid = grid(true, "pageSum");
        grid.setFixedRowAtPage(true);
        // Ten rows at four per page give pages of 4, 4 and 2 rows. The last page holds rows 9 and
        // 10, whose page sum is 19.
        grid.setFixedRowCount(4);
        PrintEngineFixture.Result result = layout(grid, 10);
        assertEquals(3, result.pages.size());
        assertEquals(Collections.singletonList(4), List.of(detailRows(result.texts(0)).size()));
        assertEquals(List.of(9, 10), detailRows(result.texts(2)));
        assertEquals("19", valueAfter(result.texts(2), "pageSum"));
    }

    @Test
    void mergedCellsSpanTheirBlock() {
        LayoutGrid grid = PrintEngineFixture.mergedLayoutGrid(300, 300, 300);
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        PrintEngineFixture.page(model).addChild(grid);
        PrintEngineFixture.Result result = PrintEngineFixture.layout(model, PrintEngineFixture.data(BILL,
                Collections.singletonList(new DataRowSet())), null);

        // The grid is the page's first painter: a canvas whose children are the cells' label
        // painters, in order.
        Canvas canvas = (Canvas) result.pages.get(0).getAllPainter().get(0);
        List<String> texts = new ArrayList<>();
        for (IPainter p : canvas.getAllPainter()) {
            texts.add(((LabelCell) p).getText());
        }
        // c01 and c22 are absent; the expected order places c00 across the first row's first two
        // columns and c12 down the last column's lower two rows.
        assertEquals(List.of("c00", "c02", "c10", "c11", "c12", "c20", "c21"), texts);
        IPainter across = canvas.getAllPainter().get(0);
        IPainter single = canvas.getAllPainter().get(1);
        IPainter down = canvas.getAllPainter().get(4);
        // With one unit taken off each size, a cell merged across is exactly twice a single cell's
        // width, and a cell merged down twice its height.
        assertEquals(2 * (single.getWidth() - 1), across.getWidth() - 1, 0.01);
        assertEquals(2 * (single.getHeight() - 1), down.getHeight() - 1, 0.01);
    }

    @Test
    void adjustedRowsGrowAndLongTextContinuesOnTheNextPage() {
        DataGrid grid = grid(false);
        grid.setAutoAdjustHeight(true);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            longText.append("long text ");
        }
        List<DataRowSet> data = new ArrayList<>();
        data.add(row("material", new TextField("short"), "qty", new DecimalField(BigDecimal.ONE)));
        // The middle row wraps within one page, while the last, 4000 characters of "long text ",
        // cannot fit on one page.
        data.add(row("material", new TextField("wrapped " + longText.substring(0, 300)), "qty",
                new DecimalField(BigDecimal.ONE)));
        data.add(row("material", new TextField(longText.toString()), "qty", new DecimalField(BigDecimal.ONE)));
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        PrintEngineFixture.page(model).addChild(grid);
        PrintEngineFixture.Result result = PrintEngineFixture.layout(model, PrintEngineFixture.data(BILL, data), null);

        Canvas first = (Canvas) result.pages.get(0).getAllPainter().get(0);
        // Painters 0 and 1 are the title cells and each detail row adds two, so 2 and 4 are the
        // material cells of the short and wrapped rows.
        float shortRow = first.getAllPainter().get(2).getHeight();
        float wrappedRow = first.getAllPainter().get(4).getHeight();
        assertTrue(wrappedRow > shortRow, wrappedRow + " > " + shortRow);
        assertTrue(result.pages.size() > 1, "the long row runs onto another page");
        StringBuilder printed = new StringBuilder();
        for (String t : result.allTexts()) {
            // Keeps only long pieces of the last row's text, skipping the wrapped row's pieces by
            // their prefix. Joined in page order, they must rebuild that text exactly.
            if (t.length() > 30 && !t.startsWith("wrapped") && longText.indexOf(t) >= 0) {
                printed.append(t);
            }
        }
        assertEquals(longText.toString(), printed.toString());
    }
}
