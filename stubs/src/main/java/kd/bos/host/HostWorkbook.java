// The user's spreadsheet program, for a script: fills cells of a workbook (e.g. a downloaded template) and saves it
// as another file. Called as "call kd.bos.host.HostWorkbook fill <source> <target> "A5=DB-101;B5=C001;C5==1+1"":
// a value starting with "=" is a formula, a number is a number, anything else text; an empty value clears the cell.
package kd.bos.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class HostWorkbook {

    public static String fill(String source, String target, String cells) throws Exception {
        XSSFWorkbook wb;
        try (InputStream in = Files.newInputStream(Paths.get(source))) {
            wb = new XSSFWorkbook(in);
        }
        Sheet sheet = wb.getSheetAt(0);
        for (String assignment : cells.split(";")) {
            String[] kv = assignment.split("=", 2);
            CellReference ref = new CellReference(kv[0].trim());
            Row row = sheet.getRow(ref.getRow()) == null ? sheet.createRow(ref.getRow()) : sheet.getRow(ref.getRow());
            Cell cell = row.getCell(ref.getCol()) == null ? row.createCell(ref.getCol()) : row.getCell(ref.getCol());
            String value = kv.length > 1 ? kv[1] : "";
            cell.setBlank(); // a template's inline text would stay beside the new value
            if (value.isEmpty()) {
                row.removeCell(cell);
            } else if (value.startsWith("=")) {
                cell.setCellFormula(value.substring(1));
            } else if (value.matches("-?\\d+(\\.\\d+)?")) {
                cell.setCellValue(Double.parseDouble(value));
            } else {
                cell.setCellValue(value);
            }
        }
        Path out = Paths.get(target);
        if (out.getParent() != null) {
            Files.createDirectories(out.getParent());
        }
        try (OutputStream os = Files.newOutputStream(out)) {
            wb.write(os);
        }
        wb.close();
        return target;
    }
}
