/*
 * A SAX handler that turns one sheet's XML into rows: startElement and endElement track the row,
 * cell and value elements; characters collects text only inside a value; the end of each cell and
 * each row passes its result on. Per-cell state (col, type, style, text) is reset at each cell's
 * start, and the cell map is rebuilt at each row's start. init must run before parsing, because
 * shared-string cells read the table it sets. The interrupt flag is checked only when a new row
 * starts.
 */
package kd.bos.impt;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for one sheet's XML: every row, empty ones included, reaches handleRow as a ParsedRow of
 * cell texts by column. Cells keep their stored value (a number in full, not as its format shows it);
 * a date-formatted number becomes yyyy-MM-dd, with the time when it has one.
 */
public abstract class SheetHandler extends DefaultHandler {

    /** One sheet row: its 0-based number and the texts of its non-blank cells by 0-based column. */
    public static class ParsedRow {
        private final int rowNum;
        /**
         * A TreeMap filled in column order for parsed rows, but an immutable empty map for rows
         * the file leaves out.
         */
        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.data = data;
        }

        public int getRowNum() {
            return rowNum;
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }

        /**
         * Null for a column that is blank or absent in this row.
         */
        public String get(int col) {
            return data.get(col);
        }

        public Map<Integer, String> getData() {
            return data;
        }
    }

    /** Thrown out of the parser when an interrupted handler wants no more rows. */
    static class Interrupted extends SAXException {
        private static final long serialVersionUID = 1L;
    }

    private ReadOnlySharedStringsTable strings;
    /**
     * May be null; cellText then treats every number as a plain number.
     */
    private StylesTable styles;
    private int rowCount;
    /**
     * Volatile, so a setInterrupt call from another thread is seen by the parsing thread.
     */
    private volatile boolean interrupt;

    /**
     * The 0-based number the next emitted row gets; it advances for gap rows and for parsed rows
     * alike.
     */
    private int nextRow;
    private Map<Integer, String> cells;
    /**
     * Starts at -1 so that a first cell without an r attribute lands in column 0.
     */
    private int col = -1;
    private String type;
    private String style;
    private final StringBuilder text = new StringBuilder();
    /**
     * True only between a v or t element's start and end, so formula text is never collected;
     * several t runs of one inline string concatenate, because text is cleared only when the next
     * cell starts.
     */
    private boolean inValue;

    public SheetHandler() {
        super();
    }

    void init(ReadOnlySharedStringsTable strings, StylesTable styles) {
        this.strings = strings;
        this.styles = styles;
    }

    public abstract void handleRow(ParsedRow row);

    /** The number of rows the sheet's dimension names (its last row, 1-based), or 0 when it names none. */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Takes effect at the next row's start; a row already started is still finished and handled.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        // Matching on localName needs a namespace-aware parser, which ExcelReader sets up.
        switch (localName) {
            case "dimension":
                String ref = attrs.getValue("ref");
                // "A1:D20" gives "D20"; a one-cell ref such as "A1" has no colon, so indexOf gives
                // -1 and the whole ref is kept.
                String last = ref == null ? null : ref.substring(ref.indexOf(':') + 1);
                // "D20" gives row index 19, so rowCount is 20.
                rowCount = last == null || !last.matches("[A-Z]*\\d+") ? 0 : new CellReference(last).getRow() + 1;
                break;
            case "row":
                // Interrupted is caught by ExcelReader, which then calls endDocument.
                if (interrupt) {
                    throw new Interrupted();
                }
                // The r attribute is 1-based, so r="5" gives 4.
                int r = attrs.getValue("r") == null ? nextRow : Integer.parseInt(attrs.getValue("r")) - 1;
                // rows the file leaves out are empty rows
                while (nextRow < r) {
                    handleRow(new ParsedRow(nextRow++, Collections.emptyMap()));
                }
                // The map is new for each row because every ParsedRow keeps a reference to it.
                cells = new TreeMap<>();
                col = -1;
                break;
            case "c":
                String cellRef = attrs.getValue("r");
                // "C7" gives column 2.
                col = cellRef == null ? col + 1 : new CellReference(cellRef).getCol();
                type = attrs.getValue("t");
                style = attrs.getValue("s");
                text.setLength(0);
                break;
            case "v":
            case "t":
                inValue = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inValue) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (localName) {
            case "v":
            case "t":
                inValue = false;
                break;
            case "c":
                String value = cellText();
                // Blank cells are left out, so an all-blank row reports isEmpty; a kept value is
                // not trimmed.
                if (value != null && !value.trim().isEmpty()) {
                    cells.put(col, value);
                }
                break;
            case "row":
                handleRow(new ParsedRow(nextRow++, cells));
                break;
            default:
                break;
        }
    }

    private String cellText() {
        String raw = text.toString();
        if ("s".equals(type)) {
            return raw.isEmpty() ? null : new XSSFRichTextString(strings.getItemAt(Integer.parseInt(raw)).getString()).getString();
        } else if ("inlineStr".equals(type) || "str".equals(type)) {
            return raw;
        } else if ("b".equals(type)) {
            return "1".equals(raw) ? "true" : "false";
        } else if ("e".equals(type) || raw.isEmpty()) {
            return null;
        }
        // Reached only for numeric cells; s is an index into the styles table.
        XSSFCellStyle cellStyle = style == null || styles == null ? null : styles.getStyleAt(Integer.parseInt(style));
        double number = Double.parseDouble(raw);
        if (cellStyle != null && DateUtil.isADateFormat(cellStyle.getDataFormat(), cellStyle.getDataFormatString())
            && DateUtil.isValidExcelDate(number)) {
            Date date = DateUtil.getJavaDate(number);
            // 45000 prints as a date only, while 45000.5 also prints a time of 12:00:00.
            return new SimpleDateFormat(number % 1 == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
        }
        // "2.500" gives "2.5"; "100" stays "100", because toPlainString undoes the exponent form
        // that stripTrailingZeros produces.
        return new BigDecimal(raw).stripTrailingZeros().toPlainString();
    }
}
