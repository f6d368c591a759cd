/*
 * Renders a list view's query result as a paginated PDF table, stores it as a temporary file, and
 * returns the file's URL, or an empty string on failure. Both export methods call createPdf. It
 * first applies the column visibility settings, then sizes the page and margins from the
 * PaperSetting and computes column widths. It then builds one PdfPTable holding a header row, one
 * row per record and an optional summary row. Cell texts are decoded from each row's formatted
 * field values by column type, and fields that the field-control rules of the record's main
 * organisation bar from reading are masked with asterisks. The table is then drawn range by range
 * on the writer's canvas, breaking pages at the bottom margin and, when widths exceed the page,
 * printing each column band on its own page with the header repeated.
 */
package kd.bos.mvc.export;

import com.dornemex.bos.ctrl.print.io.KDFontMapper;
import com.dornemex.bos.ctrl.swing.KDFont;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.FormatFieldData;
import kd.bos.entity.list.FormatRowData;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.export.IExporter;
import kd.bos.form.control.Control;
import kd.bos.list.CheckBoxListColumn;
import kd.bos.list.ComboListColumn;
import kd.bos.list.DateListColumn;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.FlexListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.MergeListColumn;
import kd.bos.list.TimeListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.svc.util.print.PrintFileUtil;

/**
 * @description 列表PDF打印生成器
 */
public class ListPdfExporter<T extends IBaseColumn> implements IExporter<T> {
    private static final Log log = LogFactory.getLog(ListPdfExporter.class);
    /** 动态列名称别名 */
    private static final String ALIAS = "alias";
    /** 当前屏幕dpi */
    private static int currentDpi = -1;
    /** 每0.1毫米对应的像素数 */
    private static final float PIXEL_PER_LOMETRIC = getCurrentDpi() / 254.3F;
    /** 实体id */
    private String entityId;
    /** 打印字段控制结果 */
    private FieldControlRules fieldControlRules;
    private static final String REPLACE_CHARS = "******";

    /**
     * Leaves the rules and entity id null; null rules make every field printable, and the
     * six-argument export can still set both before rendering.
     */
    public ListPdfExporter() {}

    /**
     * Supplies the rules and entity id that createDetailRow reads when the four-argument export is
     * called.
     */
    public ListPdfExporter(FieldControlRules fieldControlRules, String entityId) {
        this.fieldControlRules = fieldControlRules;
        this.entityId = entityId;
    }

    /**
     * 获取当前屏幕dpi
     *
     * @return
     */
    public static int getCurrentDpi() {
        // Looks the resolution up once and caches it in the static field; later calls return the
        // cached value.
        if (currentDpi == -1) {
            try {
                currentDpi = Toolkit.getDefaultToolkit().getScreenResolution();
            } catch (Exception e) {
                // The toolkit throws when no display is available, for example HeadlessException
                // on a headless server, so 96 dpi is cached as the fallback.
                currentDpi = 96;
            }
        }
        return currentDpi;
    }

    /**
     * 将0.1毫米转换为像素 lom to pixel
     *
     * @return
     */
    public static final float lom2Pixel(float lom) {
        // Multiplies by PIXEL_PER_LOMETRIC and adds 0.5 but keeps the float, so the result is not
        // rounded: at 96 dpi, 100 (10 mm) gives 100 × 0.3775 + 0.5 ≈ 38.25.
        return (float)(lom * PIXEL_PER_LOMETRIC + .5);
    }

    /**
     * 将像素转换为0.1毫米 pixel to lom
     *
     * @return
     */
    public static final float pixel2Lom(Float pixel) {
        // Inverse of lom2Pixel with the same +0.5 added: at 96 dpi, 38 pixels gives 38 / 0.3775 +
        // 0.5 ≈ 101.2. The Float argument is unboxed, so it must not be null.
        return (float)(pixel / PIXEL_PER_LOMETRIC + .5);
    }

    /**
     * Uses the rules and entity id the constructor set, and stores the temp file without an app or
     * entity id. Returns "" when rendering throws IOException or DocumentException or yields no
     * bytes, so callers must treat an empty string as failure; any other exception propagates.
     */
    public String export(List<IListColumn> columns, QueryResult queryReslt, Map<String, Object> columnSetting,
        PaperSetting pSetting) {
        String tempUrl = "";
        try {
            // The buffer is complete only because createPdf closes the document before returning.
            ByteArrayOutputStream fos = createPdf(columns, queryReslt, columnSetting, pSetting);
            byte[] pdfByte = fos.toByteArray();
            if (pdfByte.length > 0) {
                tempUrl = PrintFileUtil.byteToTempUrl(pSetting.getTitle() + ".pdf", null, null, pdfByte);
            } else {
                log.error("列表打印--生成了空PDF");
            }
        } catch (IOException | DocumentException e) {
            log.error("列表打印--生成pdf失败：" + e);
        }
        return tempUrl;
    }

    /**
     * 注入所需数据
     * 
     * @param fieldControlRules 字段控制数据
     * @param entityId 当前实体
     */
    public String export(FieldControlRules fieldControlRules, String entityId, List<IListColumn> columns,
        QueryResult queryReslt, Map<String, Object> columnSetting, PaperSetting pSetting) {
        // The fields are overwritten before createPdf because createDetailRow reads entityId and
        // getFieldControlRule reads the rules. Reusing one exporter for different entities
        // therefore depends on this order.
        this.fieldControlRules = fieldControlRules;
        this.entityId = entityId;
        String tempUrl = "";
        try {
            ByteArrayOutputStream fos = createPdf(columns, queryReslt, columnSetting, pSetting);
            byte[] pdfByte = fos.toByteArray();
            if (pdfByte.length > 0) {
                // Unlike the other overload, this one passes the paper setting's app id and the
                // entity id along with the file name built from the title.
                tempUrl = PrintFileUtil.byteToTempUrl(pSetting.getTitle() + ".pdf", pSetting.getAppId(), entityId,
                    pdfByte);
            } else {
                log.error("列表打印--生成了空PDF");
            }
        } catch (IOException | DocumentException e) {
            log.error("列表打印--生成pdf失败：" + e);
        }
        return tempUrl;
    }

    /**
     * 创建pdf文件输出流
     *
     * @param columns
     * @param queryReslt
     * @param pSetting
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    private ByteArrayOutputStream createPdf(List<IListColumn> columns, QueryResult queryReslt,
        Map<String, Object> columnSetting, PaperSetting pSetting) throws IOException, DocumentException {
        // The whole PDF is built in memory; nothing touches disk until export hands the bytes to
        // PrintFileUtil.
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        // The "cw" width map and "cv" visibility map are keyed by list field key with dots
        // replaced by underscores. "cv" may be absent, but "cw" must be present because
        // getrelativeWidths calls containsKey on it.
        Map<String, Object> columnWidth = (Map<String, Object>)columnSetting.get("cw");
        Map<String, Object> columnVisible = (Map<String, Object>)columnSetting.get("cv");
        // Writes visibility back into the caller's column objects. Every later step (widths,
        // header, detail and summary cells) skips columns whose flag is 0, so this loop must run
        // first, and all those steps must see the same visible set for each row's cell count to
        // match the table's column count.
        for (int i = 0; i < columns.size(); i++) {
            IListColumn column = columns.get(i);
            String replaceName = column.getListFieldKey();
            String listFieldKey = column.getListFieldKey();
            // For example a key "org.name" is looked up as "org_name" in the setting maps.
            if (listFieldKey != null && listFieldKey.contains(".")) {
                replaceName = column.getListFieldKey().replace('.', '_');
            }
            // Columns not named in "cv" keep the visibility they already had.
            if (null != columnVisible && columnVisible.containsKey(replaceName)) {
                boolean visible = (boolean)columnVisible.get(replaceName);
                if (!visible) {
                    column.setVisible(0);
                } else {
                    column.setVisible(1);
                }
            }
            // Columns under a ListColumnGroup are always hidden, whatever "cv" says.
            if (column.getParent() instanceof ListColumnGroup) {
                column.setVisible(0);
            }
        }
        List<FormatRowData> rowDatas = queryReslt.getFormatRowDatas();

        // Only "b5" selects B5; any other paper type, including null, falls back to A4.
        Rectangle pz = PageSize.A4;
        String paperType = pSetting.getPaperType();
        if ("b5".equals(paperType)) {
            pz = PageSize.B5;
        }
        Rectangle rotatePage = new Rectangle(pz);
        String orentation = pSetting.getOrentation();
        // Anything but "vertical", including null, turns the page to landscape; this rectangle
        // sets both the document size and the usable width.
        if (!"vertical".equals(orentation)) {
            rotatePage = pz.rotate();
        }

        // The settings are multiplied by 10 because lom2Pixel takes 0.1 mm units, so margins are
        // read as millimetres; a margin of 10 becomes about 38.25 at 96 dpi and is used directly
        // as the PDF margin.
        float marginLeft = lom2Pixel(pSetting.getMarginLeft() * 10);
        float marginRight = lom2Pixel(pSetting.getMarginRight() * 10);
        float marginTop = lom2Pixel(pSetting.getMarginTop() * 10);
        float marginBottom = lom2Pixel(pSetting.getMarginBottom() * 10);
        // The width left between the margins; it caps single columns in getrelativeWidths and
        // decides where column bands split further down.
        float usableWidth = rotatePage.getWidth() - marginLeft - marginRight;

        float[] relativeWidths = this.getrelativeWidths(usableWidth, columns, columnWidth);

        // Pagewide rescales all widths proportionally so that they sum to usableWidth. Widths 100,
        // 200, 100 with 500 usable sum to 400, so each is multiplied by 1.25, giving 125, 250,
        // 125.
        if ("pagewide".equals(pSetting.getWideType())) {// 按页面宽度缩放
            float allRelativeWidths = 0;
            for (float relativeWidth : relativeWidths) {
                allRelativeWidths += relativeWidth;
            }
            float[] newRelativeWidths = new float[relativeWidths.length];
            for (int i = 0; i < relativeWidths.length; i++) {
                newRelativeWidths[i] = relativeWidths[i] * (usableWidth / allRelativeWidths);
            }
            relativeWidths = newRelativeWidths;
        } else if ("customwide".equals(pSetting.getWideType())) {// 自定义缩放
            float wideProportion = pSetting.getWideProportion();
            float[] newRelativeWidths = new float[relativeWidths.length];
            for (int i = 0; i < relativeWidths.length; i++) {
                newRelativeWidths[i] = relativeWidths[i] * (wideProportion / 100);
            }
            relativeWidths = newRelativeWidths;
        }
        // 建立文档对象
        Document document = new Document(rotatePage, marginLeft, marginRight, marginTop, marginBottom);
        // The writer must be bound to the document and buffer before document.open so that page
        // content and events go into the byte buffer.
        PdfWriter writer = PdfWriter.getInstance(document, fos);
        BaseFont bfChinese = null;
        try {
            bfChinese = createBaseFont();
        } catch (Exception ex) {
            log.error("列表打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
            // If loading through createBaseFont fails, iText's createFont is tried with the named
            // font and encoding, not embedded; a failure there propagates out of createPdf.
            bfChinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
        }
        // The page event is attached before document.open so it is in place from the first page
        // on; it receives the rotated or upright page rectangle.
        PdfHeaderFooter headerFooter = new PdfHeaderFooter(bfChinese, 16, 12, rotatePage);
        headerFooter.setHeaderText(pSetting.getTitle());
        writer.setPageEvent(headerFooter);
        document.open();
        // One table holds all rows: row 0 is the header, rows 1..n the records, and row n+1 the
        // summary when present. Its column count is the length of relativeWidths, so each create
        // method must add exactly one cell per visible column per row.
        PdfPTable tbl = new PdfPTable(relativeWidths);
        // Create head
        this.createHead(columns, tbl, relativeWidths, usableWidth, pSetting);
        // Create entity
        this.createDetailRow(columns, rowDatas, tbl, pSetting);
        // A font failure is only logged, and the summary cells are then built with a null font.
        Font summaryfont = null;
        try {
            summaryfont = this.getPdfChineseFont(12);
        } catch (Exception e) {
            log.error(e);
        }
        // The summary row is added only when there are summary results, and count below must
        // match.
        List<SummaryResult> summayDatas = queryReslt.getSummaryResults();
        if (!summayDatas.isEmpty()) {
            // Create summay row
            this.createSummaryRow(summaryfont, columns, summayDatas, tbl);
        }
        // count is the table's row count: the records plus the header, plus one when a summary row
        // exists.
        int count = rowDatas.size() + 1;
        if (!summayDatas.isEmpty()) {
            count++;
        }
        float totalWidth = 0;
        float tempWidth = 0;
        int numCols = relativeWidths.length;
        // splitColIndex holds the column indexes where a new band starts because the running width
        // passed the usable width. With 500 usable and widths 300, 300, 300, the running sum
        // reaches 600 at index 1 and again at index 2, giving bands [0,1), [1,2) and [2,end).
        // Pagewide never splits, because its widths already fit.
        ArrayList<Integer> splitColIndex = new ArrayList<>();
        for (int k = 0; k < numCols; k++) {
            totalWidth += relativeWidths[k];
            tempWidth += relativeWidths[k];
            if (tempWidth > (rotatePage.getWidth() - marginLeft - marginRight)
                && !"pagewide".equals(pSetting.getWideType())) {
                splitColIndex.add(k);
                // The running width restarts at the overflowing column's width, since that column
                // opens the new band.
                tempWidth = relativeWidths[k];

            }
        }
        // writeSelectedRows and getRowHeight need a fixed total width; it is the sum of all
        // widths, so each column keeps its computed size in every band.
        tbl.setTotalWidth(totalWidth);
        PdfContentByte canvas = writer.getDirectContent();
        // top is the y position of the first data row: the page top minus 35 units of space above
        // the table, minus the header height, since each band draws the header one header height
        // above top.
        float top = document.top() - 20f - 15 - tbl.getRowHeight(0);
        float yPos = top;
        // start and stop bound the current page's data rows as the half-open range [start, stop)
        // that writeSelectedRows takes; rows start at 1 because row 0 is the header, redrawn on
        // every page.
        int start = 1; // 从第一条数据行开始复制
        int stop = 1;
        int pageNumber = 0;
        // Walks the rows and subtracts each height from yPos. When a row would end below the
        // bottom margin plus 20, the rows before it are flushed and that row moves to the next
        // page. With three records of height 20, top 700 and a bottom limit of 60, they all fit,
        // and only the last-row branch writes rows 1 to 3. With no records and no summary, count
        // is 1 and no rows are drawn.
        for (int i = 1; i < count; i++) {
            yPos -= tbl.getRowHeight(i);
            // Using the overflowing row i as stop leaves it out of this page.
            if (yPos < document.bottomMargin() + 20f) {
                stop = i;
                int startIndex = 0;
                int endIndex = -1;
                // With column bands, each band of the same rows goes on its own page with the
                // header repeated. The final band is written after the last newPage of this loop
                // and is ended by the newPage further down.
                for (int index = 0; index < splitColIndex.size(); index++) {
                    endIndex = splitColIndex.get(index);
                    // 复制第0行 -- 头行
                    tbl.writeSelectedRows(startIndex, endIndex, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0),
                        canvas);
                    // Column end indexes are exclusive, so this band covers columns startIndex up
                    // to endIndex - 1.
                    tbl.writeSelectedRows(startIndex, endIndex, start, stop, document.leftMargin(), top, canvas);
                    document.newPage();
                    pageNumber++;
                    // The next band begins at the column where this one ended.
                    startIndex = endIndex;

                    // 最后一段
                    if (index == splitColIndex.size() - 1) {
                        // 复制第0行 -- 头行
                        tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0),
                            canvas);
                        tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                    }
                }
                // Without bands, all columns (-1 means through the last column) are written once.
                if (splitColIndex.isEmpty()) {
                    tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0),
                        canvas);
                    tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                }

                // 从当前行开始复制
                start = stop;
                document.newPage();
                // Row i did not fit on the previous page, so on the new page yPos already includes
                // its height.
                yPos = top - tbl.getRowHeight(i);
                pageNumber++;
            }
            // 打印最后几行
            if (i == count - 1) {
                // stop is set past the final row index so the range reaches the last row,
                // including a summary row. If this row also triggered a break above, start equals
                // i and only it remains to be drawn.
                stop = i + 2;
                int startIndex = 0;
                int endIndex = 0;
                // Same band layout as in the page-break branch, applied to the remaining rows.
                for (int index = 0; index < splitColIndex.size(); index++) {
                    endIndex = splitColIndex.get(index);
                    // 复制第0行 -- 头行
                    tbl.writeSelectedRows(startIndex, endIndex, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0),
                        canvas);
                    tbl.writeSelectedRows(startIndex, endIndex, start, stop, document.leftMargin(), top, canvas);
                    document.newPage();
                    pageNumber++;

                    startIndex = endIndex;

                    // 最后一段
                    if (index == splitColIndex.size() - 1) {
                        // 复制第0行 -- 头行
                        tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0),
                            canvas);
                        tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                    }
                }

                if (splitColIndex.isEmpty()) {
                    tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0),
                        canvas);
                    tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                }

                // No newPage follows the last rows, so the final page stays open until
                // document.close.
                pageNumber++;
            }
        }
        // The page count is handed over only after every page has been produced.
        headerFooter.setPageNumber(pageNumber);
        // 设置文档属性
        document.addTitle(pSetting.getTitle() + ".pdf");
        // Closing finishes the PDF into the byte buffer, which export reads only after this
        // returns.
        document.close();
        return fos;
    }

    /**
     * 创建表格合计行
     *
     * @param font
     * @param columns
     * @param summayDatas
     * @param tbl
     */
    private void createSummaryRow(Font font, List<IListColumn> columns, List<SummaryResult> summayDatas,
        PdfPTable tbl) {
        // Must add exactly one cell per visible column, like the header, so that the summary fills
        // a single table row.
        for (int i = 0; i < columns.size(); i++) {
            IListColumn lstColumn = columns.get(i);
            if (lstColumn.getVisible() == 0) {
                continue;
            }
            PdfPCell pdfCell = new PdfPCell();
            pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfCell.setBackgroundColor(Color.WHITE);
            pdfCell.setBorder(Rectangle.NO_BORDER);
            pdfCell.setBorderWidthTop(0.1f);
            pdfCell.setBorderWidthBottom(0.1f);
            pdfCell.setBorderWidthLeft(0.1f);
            pdfCell.setBorderWidthRight(0.1f);
            pdfCell.setFixedHeight(20f);
            String text = " ";
            // The label is placed only when i is 0, the column at list position 0. Other cells
            // take the first SummaryResult whose field name equals the column's list field key, or
            // a blank.
            if (i == 0) {
                text = "合计";
            } else {
                for (int r = 0; r < summayDatas.size(); r++) {
                    SummaryResult row = summayDatas.get(r);
                    // Each visible column needs a non-null list field key for contentEquals, and a
                    // matching result's toString becomes the cell text.
                    if (lstColumn.getListFieldKey().contentEquals(row.getFieldName())) {
                        text = row.toString();
                        break;
                    } else {
                        text = " ";
                    }
                }
            }
            Paragraph paragraph = new Paragraph(text, font);
            pdfCell.setPhrase(paragraph);
            tbl.addCell(pdfCell);
        }
    }

    /**
     * 每个column所占的相对宽度
     *
     * @param usableWidth
     * @param columns
     * @param columnWidth
     * @return
     */
    private float[] getrelativeWidths(float usableWidth, List<IListColumn> columns, Map<String, Object> columnWidth) {

        // The first pass counts visible columns so that the array length equals the number of
        // cells each row adds.
        int length = 0;
        for (int i = 0; i < columns.size(); i++) {
            IListColumn column = columns.get(i);
            if (column.getVisible() == 0) {
                continue;
            }
            length++;
        }
        float[] relativeWidths = new float[length];
        int j = 0;
        for (int i = 0; i < columns.size(); i++) {
            IListColumn column = columns.get(i);
            if (column.getVisible() == 0) {
                continue;
            }
            String replaceName = column.getListFieldKey();
            if (column.getListFieldKey() != null && column.getListFieldKey().contains(".")) {
                replaceName = column.getListFieldKey().replace('.', '_');
            }
            float width = 0;
            // A width from the "cw" setting loses a quarter by integer division of the stored int,
            // so 130 becomes 130 − 32 = 98; the value must be an Integer for the cast.
            if (columnWidth.containsKey(replaceName)) {
                // 设置宽度减去其四分之一（整数除法）
                width = Float.parseFloat(String.valueOf(columnWidth.get(replaceName)))
                    - ((int)columnWidth.get(replaceName)) / 4;
            } else if (column.getWidth() == null) {
                // Columns with neither a configured nor a declared width get 30.
                width = 30;
            } else {
                // The declared width's string form has its last two characters stripped before
                // parsing, so it must end in a two-character unit suffix.
                String w = column.getWidth().toString();
                width = Float.parseFloat(w.substring(0, w.length() - 2));
            }
            // A column at least as wide as the usable width is halved once: with 500 usable, 600
            // becomes 300, but 1200 becomes 600 and still exceeds it.
            if (width >= usableWidth) {
                width = width / 2f;// 超出可用宽度时减半
            }
            relativeWidths[j] = width;
            j++;
        }
        return relativeWidths;
    }

    /**
     * 创建表格头部
     *
     * @param columns
     * @param table
     * @param relativeWidths
     * @param pSetting
     */
    private void createHead(List<IListColumn> columns, PdfPTable table, float[] relativeWidths, float usableWidth,
        PaperSetting pSetting) {
        Font font = null;
        try {
            // The size is read as an int from the setting and, for customwide, scaled by the
            // percentage: 12 at 80 gives 9.6, truncated to 9. Math.max keeps it at least 1.
            int fontSize = (int)pSetting.getListFieldFont();
            if ("customwide".equals(pSetting.getWideType())) {// 自定义比例
                fontSize = (int)(pSetting.getListFieldFont() * pSetting.getWideProportion() / 100.0F);
            }
            font = this.getPdfChineseFont(Math.max(fontSize, 1));
        } catch (Exception e) {
            // A font failure is logged and leaves the font null for every header cell.
            log.error(e);
        }
        for (int i = 0; i < columns.size(); i++) {
            IListColumn lstColumn = columns.get(i);
            if (lstColumn.getVisible() == 0) {
                continue;
            }
            PdfPCell pdfCell = new PdfPCell();
            // The header height is only a minimum of 30, so long captions can grow the row, and
            // getRowHeight(0) in createPdf reflects that.
            pdfCell.setMinimumHeight(30f);
            pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            pdfCell.setBackgroundColor(Color.WHITE);
            pdfCell.setBorder(Rectangle.NO_BORDER);
            pdfCell.setBorderWidthTop(0.1f);
            pdfCell.setBorderWidthBottom(0.1f);
            pdfCell.setBorderWidthLeft(0.1f);
            pdfCell.setBorderWidthRight(0.1f);
            Paragraph paragraph;
            // Sequence columns, matched here on list field key, show "#" instead of their caption.
            if ("fseq".equals(lstColumn.getListFieldKey()) || "seq".equals(lstColumn.getListFieldKey())) {
                paragraph = new Paragraph("#", font);
            } else {
                paragraph = new Paragraph(lstColumn.getCaption().toString(), font);
            }
            pdfCell.setPhrase(paragraph);
            table.addCell(pdfCell);
        }
    }

    /**
     * 创建文档内容
     *
     * @param columns
     * @param rowDatas
     * @param table
     */
    private void createDetailRow(List<IListColumn> columns, List<FormatRowData> rowDatas, PdfPTable table,
        PaperSetting setting) {
        Font font = null;
        try {
            int fontSize = (int)setting.getListFieldFont();
            if ("customwide".equals(setting.getWideType())) {// 自定义比例
                fontSize = (int)(setting.getListFieldFont() * setting.getWideProportion() / 100.0F);
            }
            // Same size rule as the header, so detail text scales with customwide too.
            font = this.getPdfChineseFont(Math.max(fontSize, 1));
        } catch (Exception e) {
            log.error(e);
        }
        // entityId must be set; the entity's main organisation field name decides which
        // organisation's field-control rules apply to each row.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        String mainOrg = mainEntityType.getMainOrg();
        Map<String, Integer> rowDataIdMap = getRowDataIdMap(rowDatas, entityId);
        String entryEntityId = "";
        // The entry entity is taken from the first column whose field name equals its entity name
        // plus "." plus its list field key. If none matches, it stays empty and entry ids are not
        // read.
        for (int i = 0; i < columns.size(); i++) {
            IListColumn lstColumn = columns.get(i);
            if ((lstColumn.getEntityName() + "." + lstColumn.getListFieldKey()).equals(lstColumn.getFieldName())) {
                entryEntityId = lstColumn.getEntityName();
                break;
            }
        }
        rowDataIdMap = getRowDataIdMap(rowDatas, entryEntityId);
        for (int r = 0; r < rowDatas.size(); r++) {
            FormatRowData row = rowDatas.get(r);

            /** 获取行数据主键id，真实值 */
            String rowDataId = (String)row.get(entityId + ".id").getFieldValueDesc();

            String entryDataId = "";
            // Each row is expected to hold an "<entityId>.id" field; the entry id is read only
            // when an entry entity was found.
            if (StringUtils.isNotBlank(entryEntityId)) {
                entryDataId = (String)row.get(entryEntityId + ".id").getFieldValueDesc();
            }

            // 当前单据主业务组织
            long mainOrgId = 0;
            // mainOrgId stays 0 when the entity has no main org or the row lacks its value, and
            // getFieldControlRule then merges the rules of every organisation. A present value
            // must parse as a long.
            if (StringUtils.isNotBlank(mainOrg)) {
                FormatFieldData formatFieldData = row.get(mainOrg + ".id");
                if (formatFieldData != null && formatFieldData.getFieldValue() != null) {
                    mainOrgId = Long.parseLong(formatFieldData.getFieldValue().toString());
                }
            }
            // 当前单据字段控制
            FieldControlRule fieldControlRule = this.getFieldControlRule(mainOrgId);
            // Each visible column adds exactly one cell to this row, keeping it aligned with the
            // header.
            for (int i = 0; i < columns.size(); i++) {
                IListColumn lstColumn = columns.get(i);
                if (lstColumn.getVisible() == 0) {
                    continue;
                }
                PdfPCell pdfCell = new PdfPCell();
                // Any text alignment other than center, default or right keeps PdfPCell's default,
                // which is left.
                if ("center".equals(lstColumn.getTextAlign()) || "default".equals(lstColumn.getTextAlign())) {
                    pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                } else if ("right".equals(lstColumn.getTextAlign())) {
                    pdfCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                }

                pdfCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                pdfCell.setBackgroundColor(Color.WHITE);
                pdfCell.setBorder(Rectangle.NO_BORDER);
                pdfCell.setBorderWidthTop(0.1f);
                pdfCell.setBorderWidthBottom(0.1f);
                pdfCell.setBorderWidthLeft(0.1f);
                pdfCell.setBorderWidthRight(0.1f);
                // 允许换行 需要指定行高
                if (setting.isWrap()) {
                    // When wrapping, the line height is only a minimum, so the row can grow and
                    // createPdf's getRowHeight accounts for it. Otherwise the height is fixed and
                    // text does not enlarge the row.
                    pdfCell.setMinimumHeight(setting.getListLineHeight());
                    pdfCell.setNoWrap(false);
                } else {
                    pdfCell.setFixedHeight(setting.getListLineHeight());
                }
                // A merged column is drawn as a nested table inside one cell, with one borderless
                // sub-cell per item, decoded with the same type rules as plain columns below.
                if (lstColumn instanceof MergeListColumn) {
                    // 拆分
                    List<Control> items = ((MergeListColumn)lstColumn).getItems();
                    // An empty item list still gets a one-column nested table, since PdfPTable
                    // needs a positive column count; with no items, no sub-cells are added.
                    int itemsSize = 1;
                    if (!items.isEmpty()) {
                        itemsSize = items.size();
                    }
                    PdfPTable t = new PdfPTable(itemsSize);
                    for (Control item : items) {
                        // Each item must be a ListColumn; its list field key selects the value in
                        // the row.
                        String fieldKey = ((ListColumn)item).getListFieldKey();
                        FormatFieldData fieldData = row.get(fieldKey);
                        Object text = null;
                        if (fieldData != null) {
                            // Decimal, date, time, combo, check-box, flex and other items follow
                            // the plain-column rules commented further down.
                            if (item instanceof DecimalListColumn) {
                                Object value = fieldData.getFieldValueDesc();
                                if (value instanceof Object[]) {
                                    Object[] objArry = (Object[])value;
                                    if (objArry[0] != null) {
                                        text = objArry[0].toString().replace('￥', '¥');
                                    }
                                    // 取原始数值
                                    else if (objArry[1] != null) {
                                        BigDecimal ret = null;
                                        if (objArry[1] instanceof BigDecimal) {
                                            ret = (BigDecimal)objArry[1];
                                        }
                                        if (ret != null) {
                                            int cp = ret.compareTo(BigDecimal.ZERO);
                                            if (cp > 0) {
                                                text = ret.toString();
                                            } else {
                                                text = " ";
                                            }
                                        } else {
                                            text = " ";
                                        }
                                    } else {
                                        text = " ";
                                    }
                                } else {
                                    text = " ";
                                }
                            } else if (item instanceof DateListColumn) {
                                Object value = fieldData.getFieldValueDesc();
                                if (value instanceof Object[]) {
                                    Object[] objArry = (Object[])value;
                                    if (objArry[0] != null) {
                                        if (objArry[0] instanceof Object[]) {
                                            // 日期与时段拼接
                                            Object[] subArry = (Object[])objArry[0];
                                            String dd = subArry[0].toString();
                                            String zone = subArry[1].toString();
                                            text = dd + "," + zone;
                                        } else {
                                            text = objArry[0].toString();
                                        }

                                    } else if (objArry[1] != null) {
                                        // Falls back to the raw date value, formatted in the JVM's
                                        // default time zone.
                                        text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objArry[1]);
                                    } else {
                                        text = " ";
                                    }

                                } else {
                                    text = " ";
                                }
                            } else if (item instanceof TimeListColumn) {
                                text = " ";
                            } else if (item instanceof ComboListColumn || item instanceof CheckBoxListColumn) {
                                Object value = fieldData.getFieldValueDesc();
                                if (!ObjectUtils.isEmpty(value)) {
                                    text = value;
                                } else {
                                    text = " ";
                                }
                            } else if (item instanceof FlexListColumn) {
                                StringBuilder flexText = new StringBuilder();
                                if (StringUtils.isNotBlank(fieldData.getFieldValue())) {
                                    ArrayList values = (ArrayList)fieldData.getFieldValue();
                                    for (Object it : values) {
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> mp = (Map<String, Object>)it;
                                        if (StringUtils.isBlank(flexText)) {
                                            flexText.append((String)mp.get(ALIAS));
                                        } else {
                                            if (StringUtils.isNotBlank(mp.get(ALIAS))) {
                                                flexText.append("; ");
                                                flexText.append((String)mp.get(ALIAS));
                                            }
                                        }
                                    }
                                }
                                if (flexText.length() > 0) {
                                    text = flexText.toString();
                                } else {
                                    text = " ";
                                }
                            } else {
                                Object value = fieldData.getFieldValueDesc();
                                if (!ObjectUtils.isEmpty(value)) {
                                    if (value instanceof Object[]) {
                                        Object[] objArry = (Object[])value;
                                        if (objArry[1] != null) {
                                            text = objArry[1].toString();
                                        } else if (objArry[0] != null) {
                                            text = objArry[0].toString();
                                        } else {
                                            text = " ";
                                        }
                                    } else {
                                        text = value;
                                    }
                                } else {
                                    text = " ";
                                }
                            }
                        }
                        // text stays null when the row lacks the key, and then a blank prints
                        // without any masking check.
                        String fieldResult = " ";
                        if (null != text) {
                            if (!this.isCanPrint(fieldControlRule, fieldKey)) {
                                fieldResult = "******";
                            } else {
                                fieldResult = text.toString();
                            }
                        }
                        // Sequence items print the 1-based record index r + 1, even when the mask
                        // was applied just above.
                        if ("fseq".equals(((ListColumn)item).getFieldName())
                            || ("seq".equals(((ListColumn)item).getFieldName()))) {
                            fieldResult = String.valueOf(r + 1);
                        }
                        PdfPCell c = new PdfPCell(new Phrase(fieldResult, font));
                        c.setHorizontalAlignment(Element.ALIGN_CENTER);
                        c.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        c.setBackgroundColor(Color.WHITE);
                        c.disableBorderSide(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
                        t.addCell(c);
                    }
                    // The nested table fills the outer cell, which still gets this column's height
                    // and border settings.
                    pdfCell.addElement(t);
                    table.addCell(pdfCell);
                } else {
                    // A row without this key leaves text null, so the cell prints blank and skips
                    // the masking check.
                    String fieldKey = lstColumn.getListFieldKey();
                    FormatFieldData fieldData = row.get(fieldKey);
                    Object text = null;
                    if (fieldData != null) {
                        // Decimal values come as an array in which element 0, the formatted text,
                        // is preferred; otherwise element 1 prints only if it is a positive
                        // BigDecimal. Example: [null, 12.50] prints 12.50, while [null, 0] or
                        // [null, -3] prints a blank.
                        if (lstColumn instanceof DecimalListColumn) {
                            Object value = fieldData.getFieldValueDesc();

                            if (value instanceof Object[]) {
                                Object[] objArry = (Object[])value;
                                if (objArry[0] != null) {
                                    text = objArry[0].toString().replace('￥', '¥');// 全角￥替换为¥
                                }
                                // 取原始数值
                                else if (objArry[1] != null) {
                                    BigDecimal ret = null;
                                    if (objArry[1] instanceof BigDecimal) {
                                        ret = (BigDecimal)objArry[1];
                                    }
                                    if (ret != null) {
                                        int cp = ret.compareTo(BigDecimal.ZERO);
                                        if (cp > 0) {
                                            text = ret.toString();
                                        } else {
                                            text = " ";
                                        }
                                    } else {
                                        text = " ";
                                    }
                                } else {
                                    // objArry[0] = objArry[1] = null
                                    text = " ";
                                }

                            } else {
                                text = " ";
                            }
                        } else if (lstColumn instanceof DateListColumn) {
                            // Date values: element 0 is either text, or a nested [date, zone] pair
                            // joined as "date,zone" with both parts non-null. Otherwise element 1
                            // is formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone.
                            Object value = fieldData.getFieldValueDesc();

                            if (value instanceof Object[]) {
                                Object[] objArry = (Object[])value;
                                if (objArry[0] != null) {
                                    if (objArry[0] instanceof Object[]) {
                                        Object[] subArry = (Object[])objArry[0];
                                        String dd = subArry[0].toString();
                                        String zone = subArry[1].toString();
                                        text = dd + "," + zone;
                                    } else {
                                        text = objArry[0].toString();
                                    }

                                } else if (objArry[1] != null) {
                                    text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objArry[1]);
                                } else {
                                    text = " ";
                                }

                            } else {
                                text = " ";
                            }
                        } else if (lstColumn instanceof TimeListColumn) {
                            // 时间列不输出内容
                            text = " ";
                        } else if (lstColumn instanceof ComboListColumn || lstColumn instanceof CheckBoxListColumn) {
                            // Combo and check-box columns print their display value unless
                            // ObjectUtils reports it empty.
                            Object value = fieldData.getFieldValueDesc();
                            if (!ObjectUtils.isEmpty(value)) {
                                text = value;
                            } else {
                                text = " ";
                            }
                        } else if (lstColumn instanceof FlexListColumn) {
                            // Flex values are a list of maps whose alias entries are joined with
                            // "; ". Aliases A, "", B give "A; B": while the text so far is blank
                            // the alias is appended as is, and after that blank aliases are
                            // skipped.
                            StringBuilder flexText = new StringBuilder();
                            if (StringUtils.isNotBlank(fieldData.getFieldValue())) {
                                ArrayList values = (ArrayList)fieldData.getFieldValue();
                                for (Object item : values) {
                                    @SuppressWarnings("unchecked")
                                    Map<String, Object> mp = (Map<String, Object>)item;
                                    if (StringUtils.isBlank(flexText)) {
                                        flexText.append((String)mp.get(ALIAS));
                                    } else {
                                        if (StringUtils.isNotBlank(mp.get(ALIAS))) {
                                            flexText.append("; ");
                                            flexText.append((String)mp.get(ALIAS));
                                        }
                                    }
                                }
                            }
                            if (flexText.length() > 0) {
                                text = flexText.toString();
                            } else {
                                text = " ";
                            }
                        } else {
                            // For other columns, an array value prefers element 1 over element 0,
                            // the opposite order from decimal and date columns; a non-array value
                            // prints as is.
                            Object value = fieldData.getFieldValueDesc();
                            if (!ObjectUtils.isEmpty(value)) {
                                if (value instanceof Object[]) {
                                    Object[] objArry = (Object[])value;
                                    if (objArry[1] != null) {
                                        text = objArry[1].toString();
                                    } else if (objArry[0] != null) {
                                        text = objArry[0].toString();
                                    } else {
                                        text = " ";
                                    }
                                } else {
                                    text = value;
                                }
                            } else {
                                text = " ";
                            }
                        }
                    }
                    // Present values are replaced by asterisks when the first segment of the field
                    // key is unreadable under this row's rule.
                    String fieldResult = " ";
                    if (null != text) {
                        if (!this.isCanPrint(fieldControlRule, fieldKey)) {
                            fieldResult = "******";
                        } else {
                            fieldResult = text.toString();
                        }
                    }
                    // Sequence columns are matched here on field name rather than list field key,
                    // and print r + 1, e.g. 1 for the first record.
                    if ("fseq".equals(lstColumn.getFieldName()) || ("seq".equals(lstColumn.getFieldName()))) {
                        fieldResult = String.valueOf(r + 1);
                    }
                    Paragraph paragraph = new Paragraph(fieldResult, font);
                    pdfCell.setPhrase(paragraph);
                    table.addCell(pdfCell);
                }
            }
        }
    }

    /**
     * 取得字体
     *
     * @param size
     * @return
     * @throws Exception
     */
    private Font getPdfChineseFont(int size) throws Exception {
        // The base font is loaded anew on each call, with the same fallback as createPdf; a
        // failure in the fallback propagates to the callers, which log it.
        BaseFont bfChinese = null;
        try {
            bfChinese = createBaseFont();
        } catch (Exception ex) {
            log.error("列表打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
            bfChinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
        }
        // BaseFont carries no size, so the PDF font size is set here on the Font.
        return new Font(bfChinese, size, Font.NORMAL);
    }

    /**
     * 加载字体
     * 
     * @return 字体对象
     * @throws Exception 字体创建异常
     */
    static BaseFont createBaseFont() throws Exception {
        // The font is loaded from the JAR by name, plain style, size 12, and the AWT font is
        // mapped to an iText BaseFont for PDF text.
        java.awt.Font font = KDFont.loadFontFromJAR("宋体", java.awt.Font.PLAIN, 12);
        return new KDFontMapper().awtToPdf(font);
    }

    private String getTempFilename(String formName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String currDateTime = dateFormat.format(new Date());
        String userName = RequestContext.get().getUserName();
        return formName + "-" + currDateTime + "-" + userName + ".pdf";
    }

    /**
     * 获取字段控制规则
     * 
     * @return
     */
    private FieldControlRule getFieldControlRule(long orgId) {
        // Without rules, null is returned, and isCanPrint then allows every field.
        if (fieldControlRules == null) {
            return null;
        }
        // Starts from empty collections so that the addAll calls below never meet null and the
        // rules of several matching entries add up; the sets drop duplicate field names.
        FieldControlRule fieldControlRule = new FieldControlRule();
        fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotReadFields(new HashSet<>());
        fieldControlRule.setCanNotWriteFields(new HashSet<>());
        if (orgId != 0L) {
            for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
                // An entry applies when its main org equals orgId, or when it includes sub-orgs
                // and its sub-org collection, which must then be non-null, contains orgId.
                if (Objects.equals(listField.getMainOrgId(), orgId)
                    || (listField.getIncludeSubOrg() && listField.getSubOrgId().contains(orgId))) {
                    FieldControlRule temp = listField.getFieldControlRule();
                    if (temp != null) {
                        fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
                        fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
                        fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                        fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
                    }
                }
            }
        } else {
            // With orgId 0, every entry's rule is merged, so a field unreadable in any
            // organisation is masked.
            for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
                FieldControlRule temp = listField.getFieldControlRule();
                if (temp != null) {
                    fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
                    fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
                    fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                    fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
                }
            }
        }
        return fieldControlRule;
    }

    /**
     * 根据规则判断打印字段是否可打印<br>
     * 仅取字段key按"."分割后的首段，判断其是否在禁止读取的字段集合中
     * 
     * @param fieldControlRule 字段控制集合
     * @param field 字段key
     * @return 状态
     */
    private boolean isCanPrint(FieldControlRule fieldControlRule, String field) {
        // A null rule, meaning no rules were configured, or an empty unreadable set allows
        // printing.
        if (fieldControlRule == null) {
            return true;
        }
        Set<String> canNotReadFields = fieldControlRule.getCanNotReadFields();
        if (canNotReadFields != null && !canNotReadFields.isEmpty()) {
            // Example: "org.name" is checked as "org", so an unreadable base field masks all of
            // its sub-fields.
            String[] fieldArr = field.split("\\.");
            if (canNotReadFields.contains(fieldArr[0])) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 统计主键出现次数
     * 
     * @param rowDatas
     * @param entityName
     * @return
     */
    private Map<String, Integer> getRowDataIdMap(List<FormatRowData> rowDatas, String entityName) {
        // Returns an empty map when entityName is blank.
        Map<String, Integer> rowDataIdMap = new HashMap<>(16);
        for (int r = 0; r < rowDatas.size(); r++) {
            FormatRowData row = rowDatas.get(r);
            if (StringUtils.isNotBlank(entityName)) {
                /** 获取行数据主键id，真实值 */
                String rowDataId = (String)row.get(entityName + ".id").getFieldValueDesc();
                // Counts each id: ids a, a, b give {a=2, b=1}.
                if (rowDataIdMap.get(rowDataId) != null) {
                    rowDataIdMap.put(rowDataId, rowDataIdMap.get(rowDataId) + 1);
                } else {
                    rowDataIdMap.put(rowDataId, 1);
                }
            }
        }
        return rowDataIdMap;
    }
}
