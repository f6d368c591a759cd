/*
 * Exports the demo bills to a workbook through the host's xls command and opens the result with
 * POI to check texts, page breaks, grid columns, merges and pictures. A second test gives both the
 * current and the old engine's XlsExport a stream that cannot be written, and expects a
 * KDException that wraps the IOException.
 */
package kd.bos.print.core.ctrl.print.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.host.HostScript;
import kd.bos.host.Seed;
import kd.bos.print.core.ctrl.print.KDPrinter;

/**
 * The pages of the demo bill template as a workbook, as the launcher's spreadsheet print makes it
 * (examples/print-xls.txt), read back.
 */
class XlsExportTest {

    @Test
    void billPagesBecomeOneSheetWithMergedCellsAndPageBreaks() throws Exception {
        // The host is reset, reads its resources from examples, and is loaded with the template
        // and print-pdf seeds.
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("print-pdf");
        // The command writes target/out/two-bills.xlsx, the file that is opened below.
        String out = HostScript.run("xls examples/print/tasks/two-bills.json");
        assertTrue(out.contains("workbook of 2 jobs") && !out.contains("exception"), out);
        try (InputStream in = Files.newInputStream(Paths.get("target", "out", "two-bills.xlsx"));
             XSSFWorkbook wb = new XSSFWorkbook(in)) {
            assertEquals(1, wb.getNumberOfSheets());
            XSSFSheet sheet = wb.getSheetAt(0);
            Map<String, Cell> cells = new HashMap<>();
            for (Row row : sheet) {
                for (Cell cell : row) {
                    // putIfAbsent keeps the first cell of each text, so a text repeated on later
                    // pages maps to its first place; every cell is read as a string.
                    cells.putIfAbsent(cell.getStringCellValue(), cell);
                }
            }
            // PB-001 runs over two pages and PB-002 takes one, as the page labels show.
            for (String text : new String[] {"打印演示单", "PB-001", "壹仟贰佰叁拾肆元伍角整", "螺丝40", "第1/2页", "第2/2页", "PB-002", "第1/1页"}) {
                assertTrue(cells.containsKey(text), text + " in " + cells.keySet());
            }
            // three pages one below the other
            assertEquals(2, sheet.getRowBreaks().length);
            // The second bill begins after the second break, on the last page.
            assertTrue(cells.get("PB-002").getRowIndex() > sheet.getRowBreaks()[1]);
            // the grid's title cells stand in the columns of their detail cells; one spanning several is merged
            Cell material = cells.get("物料");
            Cell qty = cells.get("数量");
            assertEquals(material.getColumnIndex(), cells.get("螺母01").getColumnIndex());
            assertEquals(qty.getColumnIndex(), cells.get("10").getColumnIndex());
            // The first detail row lies directly under the grid's title row.
            assertEquals(material.getRowIndex() + 1, cells.get("螺母01").getRowIndex());
            List<CellRangeAddress> merged = sheet.getMergedRegions();
            assertTrue(merged.stream().anyMatch(r -> r.getFirstRow() == qty.getRowIndex() && r.getFirstColumn() == qty.getColumnIndex()
                && r.getLastColumn() > qty.getColumnIndex()), merged.toString());
            // the bill number's barcode as a picture on each bill's first page
            assertEquals(2, sheet.getDrawingPatriarch().getShapes().size());
        }
    }

    @Test
    void aWorkbookTheStreamCannotTakeFailsTheExport() {
        // Every write throws, as on a full disk, so the workbook can never be written out.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        KDException e = assertThrows(KDException.class,
            () -> new KDPrinter().getIOManager().export(new XlsExport(full, new HashMap<>()), "two-bills"));
        // The original IOException is kept as the cause.
        assertTrue(e.getCause() instanceof IOException, String.valueOf(e.getCause()));
        // the old engine's workbook output likewise
        e = assertThrows(KDException.class, () -> new KDPrinter().getIOManager()
            .export(new com.dornemex.bos.ctrl.print.io.XlsExport(full, new HashMap<>()), "two-bills"));
        assertTrue(e.getCause() instanceof IOException, String.valueOf(e.getCause()));
    }
}
