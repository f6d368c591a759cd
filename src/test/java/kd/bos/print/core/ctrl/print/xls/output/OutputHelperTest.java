/*
 * Turns laid-out pages into one sheet through OutputHelper. write() wraps each page in a Paper,
 * translates it with R1PrintV2XExporter, hands it to the helper, ends the output and reads the
 * workbook back. The arguments 10 and 5 give the indentation column's width and the indentation
 * row's height in points, as the first test's assertions show. In the para map, removemargin drops
 * that indentation and turnoffpaging drops the page breaks.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import static kd.bos.print.core.execute.PrintEngineFixture.BILL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.Paper;

/**
 * How printed pages become one sheet: cell edges make the rows and columns, a cell over several
 * becomes a merged region, papers follow each other with a page break.
 */
class OutputHelperTest {

    /** A layout grid of columns 300, 600 and 300 lom; "across" spans the first row's first two cells, "down" the last column's last two. */
    private static Page gridPage() {
        // Widths are in lom; the middle column is twice as wide as the others, which the width
        // check below relies on.
        LayoutGrid grid = PrintEngineFixture.mergedLayoutGrid(300, 600, 300);
        ReportModel model = PrintEngineFixture.model(1900, 1200);
        PrintEngineFixture.page(model).addChild(grid);
        // The grid is laid out against BILL data with one empty row set, and only the first page
        // is kept.
        return PrintEngineFixture.layout(model, PrintEngineFixture.data(BILL,
                Collections.singletonList(new DataRowSet())), null).pages.get(0);
    }

    private static Paper paper(Page page) {
        Paper paper = new Paper();
        // The page is offset inside the paper, whose bounds are an A4 sheet in points.
        page.setPainterLocation(50, 40);
        paper.addPainter(page);
        paper.setPainterBounds(0, 0, 595, 842);
        return paper;
    }

    private static XSSFWorkbook write(Map<String, Object> para, Page... pages) throws Exception {
        // The streaming workbook keeps at most 5000 rows in memory; dispose() removes its
        // temporary files, and the written bytes are reopened as an XSSFWorkbook so that every row
        // can be read.
        SXSSFWorkbook wb = new SXSSFWorkbook(5000);
        OutputHelper helper = new OutputHelper(wb, para);
        R1PrintV2XExporter exporter = new R1PrintV2XExporter();
        for (Page page : pages) {
            helper.handPaper((XlsPaper) exporter.translate(paper(page), null), 10, 5);
        }
        // Called once after the last paper and before the workbook is written.
        helper.endOutput(10, 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        wb.dispose();
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    private static String text(Sheet sheet, int row, int col) {
        return sheet.getRow(row).getCell(col).getStringCellValue();
    }

    @Test
    void gridCellsTakeColumnsOfTheirWidthAndMergedCellsAreMergedRegions() throws Exception {
        Sheet sheet = write(null, gridPage()).getSheetAt(0);
        // an indentation row and column come first
        assertEquals(5, sheet.getRow(0).getHeightInPoints(), 0.1);
        // The indentation row and column shift the grid by one, so grid cell c00 sits at row 1,
        // column 1.
        assertEquals("c00", text(sheet, 1, 1));
        assertEquals("c02", text(sheet, 1, 3));
        assertEquals("c12", text(sheet, 2, 3));
        assertEquals("c21", text(sheet, 3, 2));
        List<CellRangeAddress> merged = sheet.getMergedRegions();
        assertEquals(2, merged.size());
        // "across" covers B2:C2, the first row's first two cells; "down" covers D3:D4 in the last
        // column.
        assertTrue(merged.contains(CellRangeAddress.valueOf("B2:C2")), merged.toString());
        assertTrue(merged.contains(CellRangeAddress.valueOf("D3:D4")), merged.toString());
        float narrow = sheet.getColumnWidthInPixels(1);
        assertEquals(2 * narrow, sheet.getColumnWidthInPixels(2), 1);
        assertEquals(narrow, sheet.getColumnWidthInPixels(3), 1);
        // 10 points at 96 pixels per inch is about 13.3 pixels.
        assertEquals(10 * 96 / 72f, sheet.getColumnWidthInPixels(0), 1);
        assertEquals(sheet.getRow(1).getHeightInPoints(), sheet.getRow(3).getHeightInPoints(), 0.1);
    }

    @Test
    void papersFollowEachOtherWithPageBreaksUnlessPagingIsOff() throws Exception {
        Map<String, Object> para = new HashMap<>();
        para.put("removemargin", true);
        Sheet sheet = write(para, gridPage(), gridPage()).getSheetAt(0);
        // With removemargin the grid starts in the sheet's first cell.
        assertEquals("c00", text(sheet, 0, 0));
        int[] breaks = sheet.getRowBreaks();
        assertEquals(1, breaks.length);
        // One break separates the two papers, and the second grid starts on the row after it; each
        // paper brings its own two merged regions.
        assertEquals("c00", text(sheet, breaks[0] + 1, 0));
        assertEquals(4, sheet.getMergedRegions().size());

        para.put("turnoffpaging", true);
        assertEquals(0, write(para, gridPage(), gridPage()).getSheetAt(0).getRowBreaks().length);
    }
}
