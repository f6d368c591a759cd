/*
 * Builds one sheet from papers in two phases that must come in this order: handPaper, once per
 * paper, merges the paper's column lines (moved to the indentation) into the shared columns and
 * keeps the paper; endOutput then creates the sheet and writes each kept paper below the last. A
 * paper's row lines become sheet rows with heights in points, each text becomes a cell or a merged
 * region, and a picture is anchored over its cells. Column widths are set last, once every paper's
 * lines are known. Cell styles are cached by style and background across calls until
 * clearStyleMap.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsVariantCell;
import kd.bos.print.core.model.ui.component.PainterInfo;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder.BorderSide;

/**
 * Writes papers onto one sheet, one below the other: the edges of the cells printed on a paper
 * become the sheet's row and column lines, a cell taking more than one becomes a merged region.
 * The columns are shared by all papers, so they are written only when all are in (endOutput).
 * A paper's content starts after the indentation (print points; none when the parameter
 * "removemargin" is set), and each paper starts a printed page unless "turnoffpaging" is set.
 */
public class OutputHelper {
    private static final Log log = LogFactory.getLog(OutputHelper.class);

    /**
     * Parameter keys; flag reads each as a boolean.
     */
    private static final String TURN_OFF_PAGING = "turnoffpaging";

    private static final String REMOVE_MARGIN = "removemargin";

    private static final int PAPERS_IN_MEMORY = 10;

    /**
     * Pixels of a digit of the sheet's default font: a column's width is counted in 1/256 of it.
     */
    private static final float DIGIT_PIXELS = 7f;

    private final Workbook wb;

    private final boolean turnOffPaging;

    private final boolean removeMargin;

    /**
     * The papers handed in, held until endOutput writes and removes them.
     */
    private final XlsNodeContainer papers = new XlsNodeContainer(PAPERS_IN_MEMORY);

    /**
     * Shared by all papers and limited to 256 lines; a line past the limit is logged and dropped,
     * and indexOf then places a coordinate on a neighbouring line.
     */
    private final LinesList columns = new LinesList();

    /**
     * Keyed by the list of style and background, so equal pairs share one workbook style instead
     * of each cell creating its own.
     */
    private final Map<List<Object>, CellStyle> styleMap = new HashMap<>();

    private Sheet sheet;

    /**
     * Created for the first paper holding pictures and reused by later papers on the same sheet.
     */
    private Drawing<?> drawing;

    /**
     * Sheet row where the next paper starts; it grows by each written paper's row count.
     */
    private int rowIndex;

    public OutputHelper(Workbook wb) {
        this(wb, null);
    }

    public OutputHelper(Workbook wb, Map<String, Object> para) {
        this.wb = wb;
        this.turnOffPaging = flag(para, TURN_OFF_PAGING);
        this.removeMargin = flag(para, REMOVE_MARGIN);
        // The line at 0 makes the first column run from the sheet's left edge to the indentation,
        // e.g. an indentation of 20 gives a 20-point column before the content.
        addLine(columns, 0);
    }

    private static boolean flag(Map<String, Object> para, String key) {
        // A missing value reads as "null" and so as false; only a string or Boolean that reads as
        // "true", in any case, sets the flag.
        return para != null && Boolean.parseBoolean(String.valueOf(para.get(key)));
    }

    /**
     * Keeps the paper until endOutput; its column lines join the sheet's.
     */
    public void handPaper(XlsPaper paper, int horIndetion, int verIndetion) {
        LinesList lines = paper.getVerticalLines();
        // The same shift is worked out again in writePaper, so a paper's cells land on the column
        // lines added here.
        float dx = shift(lines, horIndetion);
        for (int i = 0; i < lines.size(); i++) {
            addLine(columns, lines.get(i) + dx);
        }
        papers.add(paper);
    }

    public void endOutput(int horIndetion, int verIndetion) {
        sheet = wb.createSheet();
        sheet.setDisplayGridlines(false);
        for (Iterator it = papers.iterator(); it.hasNext(); ) {
            writePaper((XlsPaper) it.next(), horIndetion, verIndetion);
            // A paper is removed once written, so it is not kept while later papers are written.
            it.remove();
        }
        for (int c = 0; c + 1 < columns.size(); c++) {
            // The gap in points becomes pixels at 96 per inch and then 1/256 of a digit's width,
            // e.g. a 72-point gap is 96 pixels and 96 * 256 / 7 = 3510.9, set as 3511.
            float pixels = (columns.get(c + 1) - columns.get(c)) * 96f / 72f;
            sheet.setColumnWidth(c, Math.round(pixels * 256 / DIGIT_PIXELS));
        }
        papers.clear();
    }

    public void clearStyleMap() {
        styleMap.clear();
    }

    /**
     * Moves a paper's first line to the indentation.
     */
    private float shift(LinesList lines, int indetion) {
        return (removeMargin ? 0 : indetion) - (lines.isEmpty() ? 0 : lines.get(0));
    }

    /**
     * Overflow is logged instead of thrown, so a crowded paper still gets written.
     */
    private static void addLine(LinesList lines, float line) {
        try {
            lines.add(line);
        } catch (OutOfSizeException e) {
            log.error("xls line left out: " + e.getMessage());
        }
    }

    private void writePaper(XlsPaper paper, int horIndetion, int verIndetion) {
        float dx = shift(paper.getVerticalLines(), horIndetion);
        float dy = shift(paper.getHorizonLines(), verIndetion);
        // Rows have no limit; the line at 0 adds a top row as tall as the indentation, and when
        // the indentation is 0 the paper's first line falls on it and is not added twice.
        LinesList rows = new LinesList(Integer.MAX_VALUE);
        addLine(rows, 0);
        for (int i = 0; i < paper.getHorizonLines().size(); i++) {
            addLine(rows, paper.getHorizonLines().get(i) + dy);
        }
        // Breaks after the previous paper's last row, so each paper after the first begins a
        // printed page.
        if (rowIndex > 0 && !turnOffPaging) {
            sheet.setRowBreak(rowIndex - 1);
        }
        int rowCount = rows.size() - 1;
        // Cells are counted in gaps: n lines make n - 1 rows or columns.
        int colCount = columns.size() - 1;
        for (int r = 0; r < rowCount; r++) {
            sheet.createRow(rowIndex + r).setHeightInPoints(rows.get(r + 1) - rows.get(r));
        }
        if (paper.isPicContainer() && drawing == null) {
            drawing = sheet.createDrawingPatriarch();
        }
        // Marks the cells a text already holds; rows always has the 0 line, so rowCount is never
        // below 0.
        boolean[][] taken = new boolean[Math.max(rowCount, 0)][colCount];
        List<IXlsNode> nodes = new ArrayList<>(paper.getChildren());
        // the upper layer wins a cell two painters share
        nodes.sort(Comparator.comparingInt(IXlsNode::getLayer).reversed());
        for (IXlsNode node : nodes) {
            // Containers write nothing themselves, and a paper with no rows or columns has no cell
            // to place a node in.
            if (node instanceof XlsContainer || rowCount < 1 || colCount < 1) {
                continue;
            }
            // Start lines give the first cell and end lines the last cell before them, clamped to
            // the grid. E.g. columns 0, 20, 50, 90 and x1 = 20, x2 = 90: c1 = 1, indexOf(90) = 3,
            // so c2 = 2 and the node takes columns 1 to 2; an end snapping to the start line keeps
            // one cell through the max.
            int c1 = Math.min(columns.indexOf(node.getX1() + dx), colCount - 1);
            int c2 = Math.max(c1, Math.min(columns.indexOf(node.getX2() + dx), colCount) - 1);
            int r1 = Math.min(rows.indexOf(node.getY1() + dy), rowCount - 1);
            int r2 = Math.max(r1, Math.min(rows.indexOf(node.getY2() + dy), rowCount) - 1);
            if (node instanceof XlsLabelCell) {
                writeText(paper, (XlsLabelCell) node, new int[] {r1, r2, c1, c2}, taken);
            } else if (node instanceof XlsImageCell && node.getLayer() >= 0 && drawing != null) {
                writeImage((XlsImageCell) node, r1, r2, c1, c2);
            }
        }
        rowIndex += rowCount;
    }

    /**
     * A text takes its cells merged; where another text holds one of them, only its first cell.
     */
    private void writeText(XlsPaper paper, XlsLabelCell node, int[] area, boolean[][] taken) {
        // A text whose first cell is taken is dropped; one whose other cells are taken shrinks to
        // its first cell.
        if (!isFree(area, taken)) {
            if (taken[area[0]][area[2]]) {
                return;
            }
            area[1] = area[0];
            area[3] = area[2];
        }
        CellStyle style = cellStyle(node.getStyle(), node.getBackGround());
        for (int r = area[0]; r <= area[1]; r++) {
            Row row = sheet.getRow(rowIndex + r);
            for (int c = area[2]; c <= area[3]; c++) {
                // Every cell of the area gets the style, so borders and fill cover the whole
                // merged region.
                taken[r][c] = true;
                row.createCell(c).setCellStyle(style);
            }
        }
        // The value goes only into the area's top left cell, the one a merged region shows.
        Cell cell = sheet.getRow(rowIndex + area[0]).getCell(area[2]);
        cell.setCellValue(text(paper, node));
        if (area[1] > area[0] || area[3] > area[2]) {
            // The taken grid already keeps text areas from overlapping; the unchecked call skips
            // the workbook's own overlap test.
            sheet.addMergedRegionUnsafe(new CellRangeAddress(rowIndex + area[0], rowIndex + area[1], area[2], area[3]));
        }
    }

    private static boolean isFree(int[] area, boolean[][] taken) {
        for (int r = area[0]; r <= area[1]; r++) {
            for (int c = area[2]; c <= area[3]; c++) {
                if (taken[r][c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String text(XlsPaper paper, XlsLabelCell node) {
        String text = node.getValue() == null ? "" : node.getValue().toString();
        PainterInfo info = paper.getPainterInfo();
        // Only variant cells are filled by the paper's variant parser, and only when both painter
        // info and parser exist; other text is written as it stands.
        if (node instanceof XlsVariantCell && info != null && info.getVariantParser() != null) {
            return info.getVariantParser().parse(text, info);
        }
        return text;
    }

    private void writeImage(XlsImageCell node, int r1, int r2, int c1, int c2) {
        byte[] png = png(node.getImage());
        if (png == null) {
            return;
        }
        // The anchor runs from the first cell's top left to the start of the cell after the last
        // one, so the picture covers exactly its area.
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setCol1(c1);
        anchor.setRow1(rowIndex + r1);
        anchor.setCol2(c2 + 1);
        anchor.setRow2(rowIndex + r2 + 1);
        drawing.createPicture(anchor, wb.addPicture(png, Workbook.PICTURE_TYPE_PNG));
    }

    private static byte[] png(Image image) {
        // AWT reports -1 for a size not yet known; such images and empty ones are skipped.
        if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
            return null;
        }
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // Other image kinds are drawn onto an ARGB buffer, which keeps transparency, before
            // PNG encoding.
            buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            // A failed encoding costs only this picture; the rest of the paper is still written.
            log.error("xls picture left out", e);
            return null;
        }
        return out.toByteArray();
    }

    private CellStyle cellStyle(Style style, Color background) {
        // A cell with no style uses the default style, cached under that style.
        Style s = style != null ? style : Styles.getDefaultStyle();
        return styleMap.computeIfAbsent(Arrays.asList(s, background), k -> newCellStyle(s, background));
    }

    private CellStyle newCellStyle(Style s, Color background) {
        CellStyle cs = wb.createCellStyle();
        Font font = wb.createFont();
        font.setFontName(s.getFontName());
        // The size is cut to a short, dropping any fraction.
        font.setFontHeightInPoints((short) s.getFontSize());
        font.setBold(s.isBold());
        font.setItalic(s.isItalic());
        font.setUnderline(s.isUnderline() ? Font.U_SINGLE : Font.U_NONE);
        font.setStrikeout(s.isStrikeThrough());
        // Font colour, border colours and fill are set only on XSSF (xlsx) objects; other
        // workbooks keep their defaults for these.
        if (font instanceof XSSFFont) {
            ((XSSFFont) font).setColor(new XSSFColor(s.getFontColor(), null));
        }
        cs.setFont(font);
        // The print alignment is matched to POI's constant of the same name; valueOf throws when
        // no constant has that name.
        cs.setAlignment(HorizontalAlignment.valueOf(s.getHorizontalAlign().name()));
        // MIDDLE has no constant of that name in POI and maps to CENTER.
        cs.setVerticalAlignment(s.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE ? VerticalAlignment.CENTER
                : VerticalAlignment.valueOf(s.getVerticalAlign().name()));
        cs.setWrapText(s.isWrapText());
        cs.setShrinkToFit(s.isTextShrink());
        cs.setBorderTop(border(s.getBorderLineStyle(Styles.Position.TOP)));
        cs.setBorderLeft(border(s.getBorderLineStyle(Styles.Position.LEFT)));
        cs.setBorderBottom(border(s.getBorderLineStyle(Styles.Position.BOTTOM)));
        cs.setBorderRight(border(s.getBorderLineStyle(Styles.Position.RIGHT)));
        if (cs instanceof XSSFCellStyle) {
            XSSFCellStyle xcs = (XSSFCellStyle) cs;
            xcs.setBorderColor(BorderSide.TOP, new XSSFColor(s.getBorderColor(Styles.Position.TOP), null));
            xcs.setBorderColor(BorderSide.LEFT, new XSSFColor(s.getBorderColor(Styles.Position.LEFT), null));
            xcs.setBorderColor(BorderSide.BOTTOM, new XSSFColor(s.getBorderColor(Styles.Position.BOTTOM), null));
            xcs.setBorderColor(BorderSide.RIGHT, new XSSFColor(s.getBorderColor(Styles.Position.RIGHT), null));
            // Without a background the cell keeps no fill.
            if (background != null) {
                xcs.setFillForegroundColor(new XSSFColor(background, null));
                xcs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
        }
        return cs;
    }

    private static BorderStyle border(LineStyle line) {
        // Thick lines become MEDIUM, both double styles become DOUBLE, and any other style leaves
        // that side without a border.
        switch (line) {
            case SOLID:
                return BorderStyle.THIN;
            case DASHED:
                return BorderStyle.DASHED;
            case DOTTED:
                return BorderStyle.DOTTED;
            case THICK:
                return BorderStyle.MEDIUM;
            case DOUBLE_LINE_A:
            case DOUBLE_LINE_B:
                return BorderStyle.DOUBLE;
            default:
                return BorderStyle.NONE;
        }
    }
}
