/*
 * Writes a small workbook with POI, then reads it back through ExcelReader with a SheetHandler
 * that records each row's number and data and the handler's row count.
 */
package kd.bos.impt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelReaderTest {

    /** Every row comes, the missing ones empty; numbers as stored (not as their format shows); dates as text; the dimension's row count. */
    @Test
    void readsTheFirstSheetRowByRow() throws Exception {
        byte[] bytes;
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("sheet1");
            CellStyle twoDecimals = wb.createCellStyle();
            twoDecimals.setDataFormat(wb.createDataFormat().getFormat("0.00"));
            CellStyle date = wb.createCellStyle();
            date.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
            // Only rows 0 and 3 are created, and row 3 has cells 1, 2 and 4 only, so the reader
            // must fill the gaps in rows and columns.
            sheet.createRow(0).createCell(0).setCellValue("演示单据 # demo_bill");
            Row row = sheet.createRow(3);
            // Shown as 1234.57 under the 0.00 format, but the reader must return the stored
            // 1234.5678.
            row.createCell(1).setCellValue(1234.5678);
            row.getCell(1).setCellStyle(twoDecimals);
            // The date cell must come back as yyyy-MM-dd text, not as a serial number.
            row.createCell(2).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse("2026-04-01"));
            row.getCell(2).setCellStyle(date);
            row.createCell(4).setCellValue(true);
            wb.write(out);
            bytes = out.toByteArray();
        }
        List<String> rows = new ArrayList<>();
        // A one-slot array lets the anonymous handler write the count it sees.
        int[] count = new int[1];
        ExcelReader.read(new ByteArrayInputStream(bytes), new SheetHandler() {
            @Override
            public void handleRow(ParsedRow row) {
                rows.add(row.getRowNum() + (row.isEmpty() ? " empty" : " " + row.getData()));
                count[0] = getRowCount();
            }
        });
        // Rows 1 and 2 were never created yet still arrive, flagged empty.
        assertEquals(List.of("0 {0=演示单据 # demo_bill}", "1 empty", "2 empty", "3 {1=1234.5678, 2=2026-04-01, 4=true}"), rows);
        // The sheet's dimension spans rows 0 to 3, giving a count of 4.
        assertEquals(4, count[0]);
    }
}
