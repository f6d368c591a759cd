package kd.bos.mvc.export;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

/** Runs launcher lines on a fresh host seeded with the export example's demo bills; reads a downloaded workbook back. */
public class ExportScript {

    static {
        System.setProperty("host.resources", "examples");
    }

    public static String run(String... lines) {
        HostScript.reset();
        Seed.load("export");
        return HostScript.run(lines);
    }

    /** The workbook the last download in the output saved. */
    public static XSSFWorkbook workbook(String out) throws Exception {
        Matcher m = Pattern.compile("downloaded \\d+ bytes to (\\S+)").matcher(out);
        String file = null;
        while (m.find()) {
            file = m.group(1);
        }
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            return new XSSFWorkbook(in);
        }
    }

    /** A cell's text or number as written, or null. */
    public static Object cell(Sheet sheet, int row, int col) {
        Row r = sheet.getRow(row);
        Cell c = r == null ? null : r.getCell(col);
        if (c == null) {
            return null;
        }
        switch (c.getCellType()) {
            case NUMERIC:
                return c.getNumericCellValue();
            case STRING:
                return c.getStringCellValue();
            default:
                return null;
        }
    }
}
