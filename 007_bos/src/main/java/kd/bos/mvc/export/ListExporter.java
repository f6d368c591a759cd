/*
 * Builds an Excel sheet from list column captions and data rows: first a header, then one sheet
 * row per data row, with each value formatted by the type code in its caption's extend array
 * (extend[0] is the type, extend[1] the width, extend[2] the alignment). The forList constructor
 * calls createHeader recursively, which writes caption cells at the shared column cursor
 * totalOffset. It merges group captions across their leaf columns and leaf captions down to the
 * group depth, and records in rowCount the deepest header row. The constructor then stretches
 * shallower leaf columns down to that row. write appends rows below the header, resetting
 * totalOffset for each row so that writeLine walks the same caption tree and consumes row values
 * in leaf order.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.exception.KDBizException;
import kd.bos.list.ListColumnType;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class ListExporter extends ExcelWriter {
    private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
    
    /**
     * Only the sheet created by the constructor; every header and value cell is written here.
     */
    private SXSSFSheet sheet;
    private ExportSheetStyle styles;
    /**
     * Top-level caption tree that write walks for every data row, so it must match the tree the
     * header was built from.
     */
    private List<KeyValue> fieldCaptions;
    
    @Deprecated
    public ListExporter(String sheetName, List<KeyValue> fieldCaptions) {
        sheet = wb.createSheet(sheetName);
        styles = new ExportSheetStyle(wb);
        this.fieldCaptions = fieldCaptions;
        int col = 0;
        for(int i=0;i<fieldCaptions.size();i++) {
            KeyValue colInfo = fieldCaptions.get(i);
            int colWidth = 0;
            String align = CELLSTYLE_ALIGN_DEFAULT;
            Object value = colInfo.value;
            if(colInfo.extend!=null) {
                // extend[1] is the column width; for type 3 (date/time) it is raised to at least
                // 80.
                colWidth = (int) colInfo.extend[1];
                if(colInfo.extend[0].equals(3)) {
                    if(colWidth<
                            80) {
                        colWidth = 80;
                    }
                }
                align = (String) colInfo.extend[2];
            }else {
                // Without extend, the caption value is itself a KeyValue whose key is the caption
                // text.
                value = ((KeyValue)value).key;
            }
            
            SXSSFCell cell = createCell(wb, getRow(sheet, 0), col, styles.getTitleStyle(align));
            cell.setCellValue((String) value);
            // Width in 1/256-character units, doubled and capped at 50*1024. Example: colWidth 120
            // and caption "Amount" give max(15, max(6, 8)) = 15, so 256*15*2 = 7680.
            sheet.setColumnWidth(col, Math.min(256*Math.max(colWidth/8, Math.max(((String) value).length(), 8))*2, 50*1024));
            col++;
        }
    }
    
    public ListExporter(String sheetName, List<KeyValue> fieldCaptions, boolean forList) {
        // Only the list layout is supported; the entry (single-row body) case is rejected with a
        // business exception.
        if(!forList) {
            throw new KDBizException(ResManager.loadKDString("单据体暂时不支持融合列导出。", "ListExporter_0", "bos-export", new Object[0]));
        }
        sheet = wb.createSheet(sheetName);
        styles = new ExportSheetStyle(wb);
        this.fieldCaptions = fieldCaptions;
        
        // Filled by createHeader: leaf column index mapped to the last header row its vertical
        // merge reaches.
        Map<Integer, Integer> cellSpanRow = new HashMap<>();
        createHeader(fieldCaptions, 0, cellSpanRow);

        for (Map.Entry<Integer, Integer> entry : cellSpanRow.entrySet()) {
            int r = entry.getValue(), col = entry.getKey();
            // Leaves inside shallower groups end above the deepest header row, so their column is
            // stretched down to rowCount to keep every leaf ending on the same row.
            if (rowCount - r > 0) {
                int top = r;
                // Any region already covering this cell is removed, and its top row is kept,
                // because a cell may not belong to two merged regions.
                for (int k = sheet.getNumMergedRegions() - 1; k >= 0; k--) {
                    CellRangeAddress merged = sheet.getMergedRegion(k);
                    if (merged.isInRange(r, col)) {
                        top = merged.getFirstRow();
                        sheet.removeMergedRegion(k);
                    }
                }

                CellRangeAddress cellRange = new CellRangeAddress(top, rowCount, col, col);
                sheet.addMergedRegion(cellRange);

                Cell cell = sheet.getRow(top).getCell(col);
                CellStyle cellstyle = cell.getCellStyle();
                cellstyle.setVerticalAlignment(VerticalAlignment.CENTER);
                cellstyle.setAlignment(HorizontalAlignment.CENTER);

                RegionUtil.setBorderTop(BorderStyle.THIN, cellRange, sheet);
                RegionUtil.setBorderRight(BorderStyle.THIN, cellRange, sheet);
                RegionUtil.setBorderBottom(BorderStyle.THIN, cellRange, sheet);
                RegionUtil.setBorderLeft(BorderStyle.THIN, cellRange, sheet);
            }
        }

    }
    
    /**
     * Index of the last row written so far; createHeader sets it to the deepest header row, and
     * write pre-increments it for each data row.
     */
    private int rowCount = 0;
    /**
     * Shared column cursor: createHeader advances it once per leaf column, and writeLine and
     * creatValueCell advance it once per consumed value.
     */
    private int totalOffset = 0;

    /**
     * Returns {depth in rows, number of leaf columns} for the captions at header row r. Example:
     * [A, G{B, C}] at r=0 writes A in column 0 and G in column 1. The children of G return {1, 2},
     * so G spans 2 rows and its row-0 cell is merged over columns 1-2; A is then merged over rows
     * 0-1, and the call returns {2, 3}.
     */
    private int[] createHeader(List<KeyValue> captions, int r, Map<Integer, Integer> cellSpanRow) {
        int[] span = new int[] {1, 0};
        Map<Integer, Integer> newCol = new HashMap<>();
        for (int i = 0; i < captions.size(); i++) {
            KeyValue colInfo = captions.get(i);
            if (colInfo.value instanceof KeyValue) {
                // The group caption is written at the current cursor, above the column where its
                // first child will start.
                creatHeaderCell(((KeyValue) colInfo.value).key, colInfo.extend, r);
                // MergeColumn and DynamicTextList captions carry a KeyValue value but are still
                // treated as single leaf columns, not groups.
                if (colInfo.extend == null || (((int) colInfo.extend[0]) != ListColumnType.MergeColumn.getValue()
                        && ((int) colInfo.extend[0]) != ListColumnType.DynamicTextList.getValue())) {
                    int col = totalOffset;
                    int[] subSpan = createHeader((List) ((KeyValue) colInfo.value).value, r + 1, cellSpanRow);
                    if (span[0] < subSpan[0] + 1) {
                        span[0] = subSpan[0] + 1;
                    }
                    span[1] += subSpan[1];
                    // A group with one leaf needs no horizontal merge.
                    if (subSpan[1] > 1) {
                        CellRangeAddress cellRange = new CellRangeAddress(r, r, col, col + Math.max(0, subSpan[1] - 1));
                        sheet.addMergedRegion(cellRange);

                        Cell cell = sheet.getRow(r).getCell(col);
                        CellStyle cellstyle = cell.getCellStyle();
                        cellstyle.setVerticalAlignment(VerticalAlignment.CENTER);
                        cellstyle.setAlignment(HorizontalAlignment.CENTER);

                        RegionUtil.setBorderTop(BorderStyle.THIN, cellRange, sheet);
                        RegionUtil.setBorderRight(BorderStyle.THIN, cellRange, sheet);
                        RegionUtil.setBorderBottom(BorderStyle.THIN, cellRange, sheet);
                        RegionUtil.setBorderLeft(BorderStyle.THIN, cellRange, sheet);
                    }
                } else {
                    // Remembers each leaf's column so the second pass can merge it vertically once
                    // this level's depth is known.
                    newCol.put(i, totalOffset);
                    totalOffset++;
                    span[1]++;
                }
            } else {
                newCol.put(i, totalOffset);
                creatHeaderCell((String) colInfo.value, colInfo.extend, r);
                totalOffset++;
                span[1]++;
            }

        }
        // Second pass, since the depth in span[0] is only final after every sibling group has been
        // expanded.
        for (int i = 0; i < captions.size(); i++) {
            KeyValue colInfo = captions.get(i);
            if (!(colInfo.value instanceof KeyValue) || (colInfo.extend != null && (((int) colInfo.extend[0]) == ListColumnType.MergeColumn.getValue()
                    || ((int) colInfo.extend[0]) == ListColumnType.DynamicTextList.getValue()))) {
                if (span[0] > 1) {
                    CellRangeAddress cellRange = new CellRangeAddress(r, r + span[0] - 1, newCol.get(i), newCol.get(i));
                    sheet.addMergedRegion(cellRange);
                    Cell cell = sheet.getRow(r).getCell(newCol.get(i));
                    CellStyle cellstyle = cell.getCellStyle();
                    cellstyle.setVerticalAlignment(VerticalAlignment.CENTER);
                    cellstyle.setAlignment(HorizontalAlignment.CENTER);
                    RegionUtil.setBorderTop(BorderStyle.THIN, cellRange, sheet);
                    RegionUtil.setBorderRight(BorderStyle.THIN, cellRange, sheet);
                    RegionUtil.setBorderBottom(BorderStyle.THIN, cellRange, sheet);
                    RegionUtil.setBorderLeft(BorderStyle.THIN, cellRange, sheet);
                }
                cellSpanRow.put(newCol.get(i), r + span[0] - 1);
            }
        }
        // Tracks the deepest row reached by any level, which the constructor uses as the bottom of
        // the header.
        if (rowCount < r)
            rowCount = r;
        return span;
    }

    private void creatHeaderCell(String caption, Object[] extend, int r) {
        int colWidth = 0;
        String align = CELLSTYLE_ALIGN_DEFAULT;
        // Same width rule as the flat header, except the cap is 30*1024.
        if(extend!=null && extend.length>=2) {
            colWidth = (int) extend[1];
            if(extend[0].equals(3)) {
                if(colWidth<
                        80) {
                    colWidth = 80;
                }
            }
            align = (String) extend[2];
        }
        CellStyle cellStyle = styles.getTitleStyle(align);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        SXSSFCell cell = createCell(wb, getRow(sheet, r), totalOffset, cellStyle);
        cell.setCellValue(caption);
        sheet.setColumnWidth(totalOffset, Math.min(256*Math.max(colWidth/8, Math.max(caption.length(), 8))*2, 30*1024));
    }
    
    /**
     * Each data row is written on the next row after the last one written, with the cursor reset
     * so the caption walk starts again at column 0.
     */
    public void write(List<List<Object>> dataRows) {
        for(List<Object> row : dataRows) {
            totalOffset = 0;
            writeLine(fieldCaptions, row, ++rowCount);
        }
    }
    
    /**
     * Recurses into groups exactly as createHeader does, so value i in the row lands under the
     * i-th leaf caption.
     */
    public void writeLine(List<KeyValue> captions, List<Object> row, int r) {
        for (int i = 0; i < captions.size(); i++) {
            // Once the row has no more values, the remaining captions write nothing.
            if(row.size()>totalOffset) {
                KeyValue colInfo = captions.get(i);
                Object value = row.get(totalOffset);
                boolean isDynamicTextList = colInfo.extend != null && (((int) colInfo.extend[0]) == ListColumnType.DynamicTextList.getValue());
                // A DynamicTextList caption consumes one value even though its value is a
                // KeyValue.
                if (colInfo.value instanceof KeyValue && !isDynamicTextList) {
                    if(colInfo.extend!=null && (((int) colInfo.extend[0]) == ListColumnType.MergeColumn.getValue())) {
                        creatValueCell(value, colInfo.extend, r);
                    }else {
                        writeLine((List) ((KeyValue) colInfo.value).value, row, r);
                    }
                } else {
                    creatValueCell(value, colInfo.extend, r);
                }
            }
        }
    }
    
    private void creatValueCell(Object value, Object[] extend, int r) {
        // Blank values leave the cell empty but still advance the cursor, so later values keep
        // their columns.
        if(StringUtils.isBlank(value)) {
            totalOffset++;
            return;
        }
        String align = CELLSTYLE_ALIGN_DEFAULT;
        if(extend!=null && extend.length>=2) {
            align = (String) extend[2];
            // Type 2 is numeric. A NumberPrecision or Map is converted to JSON; its "result" entry
            // becomes the number, and the whole map goes to the decimal style, with 0 used when
            // "result" is missing.
            if(extend[0].equals(2)) {
                
                if(value instanceof NumberPrecision || value instanceof Map) {

                    JSONObject dataMap = (JSONObject) JSONObject.toJSON(value);
                    BigDecimal decimal = new BigDecimal(dataMap.getOrDefault("result", 0).toString());
                    createCell(wb, getRow(sheet, r), totalOffset++, styles.getDecimalStyle(wb, dataMap, align)).setCellValue(decimal.doubleValue());
                }else if(value instanceof BigDecimal){
                    // A plain BigDecimal gets the decimal style without the map.
                    createCell(wb, getRow(sheet, r), totalOffset++, styles.getDecimalStyle(wb, null, align)).setCellValue(((BigDecimal) value).doubleValue());
                }else {
                    createCell(wb, getRow(sheet, r), totalOffset++, styles.getTextStyle(align)).setCellValue(value.toString());
                }
                return;
            }else if(extend[0].equals(3)) {
                try {
                    // Type 3 is date/time. A Long is taken as epoch milliseconds; otherwise the
                    // text must match "yyyy-MM-dd H:m:s".
                    Date datetime = (value instanceof Long) ? new Date((long)value) : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(value.toString());
                    createCell(wb, getRow(sheet, r), totalOffset++, styles.getDatetimeStyle(align)).setCellValue(datetime);
                }catch(ParseException e) {
                    createCell(wb, getRow(sheet, r), totalOffset++, styles.getDateStyle(align)).setCellValue(value.toString());
                }
                return;
            }
        }
        // toPlainString keeps BigDecimal text out of exponent form, so 1E+3 is written as "1000".
        createCell(wb, getRow(sheet, r), totalOffset++, styles.getTextStyle(align)).setCellValue(value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : value==null ? "" : value.toString());
    }

    /**
     * Flat variant: values are matched to fieldCaptions by position with a local column counter,
     * and totalOffset is not used. Each row needs at least fieldCaptions.size() values.
     */
    public void writeLine(List<Object> row, int r) {
        int col = 0;
        for(int i=0;i<fieldCaptions.size();i++) {
            Object value = row.get(i);
            // An empty cell still takes its column.
            if(StringUtils.isBlank(value)) {
                col++;
                continue;
            }
            Object[] colExtend = fieldCaptions.get(i).extend;
            String align = CELLSTYLE_ALIGN_DEFAULT;
            if(colExtend!=null) {
                align = (String) colExtend[2];
                if(colExtend[0].equals(2)) {
                    
                    if(value instanceof NumberPrecision || value instanceof Map) {

                        JSONObject dataMap = (JSONObject) JSONObject.toJSON(value);
                        BigDecimal decimal = new BigDecimal(dataMap.getOrDefault("result", 0).toString());
                        createCell(wb, getRow(sheet, r), col++, styles.getDecimalStyle(wb, dataMap, align)).setCellValue(decimal.doubleValue());
                    }else {
                        // Unlike creatValueCell, a bare BigDecimal here falls into the text style.
                        createCell(wb, getRow(sheet, r), col++, styles.getTextStyle(align)).setCellValue(value.toString());
                    }
                    continue;
                }else if(colExtend[0].equals(3)) {
                    try {
                        Date datetime = (value instanceof Long) ? new Date((long)value) : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(value.toString());
                        createCell(wb, getRow(sheet, r), col++, styles.getDatetimeStyle(align)).setCellValue(datetime);
                    }catch(ParseException e) {
                        createCell(wb, getRow(sheet, r), col++, styles.getDateStyle(align)).setCellValue(value.toString());
                    }
                    continue;
                }
            }
            createCell(wb, getRow(sheet, r), col++, styles.getTextStyle(align)).setCellValue(value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : value==null ? "" : value.toString());
        }
    }
}
