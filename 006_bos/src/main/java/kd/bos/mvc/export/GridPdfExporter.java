/*
 * Builds a PDF of a report grid and returns the string that PrintFileUtil.byteToTempUrl gives for
 * the generated bytes. export sizes the page and margins from the PaperSetting, takes column
 * widths from the client "cwg" setting, and scales them by the wide type. It then fills a single
 * PdfPTable with a header row from createHeadNew (column groups become a nested table) and one row
 * per record from createDetailRow, which gets each cell's text from getCellValue. It draws that
 * table onto the canvas by hand, page by page, and splits it into column slices when it is wider
 * than the printable area. Every font comes from the static baseFont loaded at class
 * initialisation, or from the STSongStd-Light CJK font when that load failed. A PdfHeaderFooter
 * page event adds the title header.
 */
package kd.bos.mvc.export;

import com.dornemex.bos.ctrl.print.io.KDFontMapper;
import com.dornemex.bos.ctrl.swing.KDFont;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.export.IExporter;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.entity.TreeNode;
import kd.bos.mvc.export.entity.TreeNodeUtil;
import kd.bos.svc.util.print.PrintFileUtil;

import org.apache.commons.collections4.CollectionUtils;

public class GridPdfExporter<T extends IBaseColumn> implements IExporter<T> {

    private static final Log log = LogFactory.getLog(GridPdfExporter.class);

    /**
     * Cached screen resolution; -1 means it has not been read yet. This declaration must stay
     * above PIXEL_PER_LOMETRIC. Static initialisers run in text order, so otherwise getCurrentDpi
     * would see the default 0 instead of -1, return 0, and the ratio would become 0.
     */
    private static int currentDpi = -1;

    /**
     * Pixels per lometric unit (tenth of a millimetre), with one inch taken as 254.3 units. At 96
     * dpi this is 96 / 254.3 ≈ 0.3775.
     */
    private static final float PIXEL_PER_LOMETRIC = getCurrentDpi() / 254.3F;

    /**
     * Shared by every font built in this class. It stays null when the static loader fails, and
     * callers then fall back to a built-in CJK font.
     */
    private static BaseFont baseFont = null;

    static {
        // Any failure while loading or mapping the font is only logged, so class loading never
        // fails because of the font.
        try {
            Font kf = KDFont.loadFontFromJAR("宋体", Font.PLAIN, 12);
            baseFont = new KDFontMapper().awtToPdf(kf);
        } catch (Exception e) {
            log.error(e.getCause());
        }
    }

    /**
     * Reads the resolution only once. Toolkit throws HeadlessException on a server without a
     * display, and 96 is used in that case.
     */
    public static int getCurrentDpi() {
        if (currentDpi == -1) {
            try {
                currentDpi = Toolkit.getDefaultToolkit().getScreenResolution();
            } catch (Exception ex) {
                currentDpi = 96;
            }
        }
        return currentDpi;
    }

    /**
     * Adds 0.5 but keeps the fraction, so the result is not an integer. For example, 200 lometric
     * at 96 dpi gives 200 × 0.3775 + 0.5 ≈ 76.0. The results are used directly as PDF coordinates
     * for margins.
     */
    public static final float lom2Pixel(final float lom) {
        return (float) (lom * PIXEL_PER_LOMETRIC + 0.5);
    }

    public static final float pixel2Lom(final Float pixel) {
        return (float) (pixel / PIXEL_PER_LOMETRIC + 0.5);
    }

    /**
     * Flow: page geometry, then column widths, then table construction, then manual pagination
     * onto the direct canvas, then upload. The whole PDF is built in memory. A DocumentException
     * is only logged, and writeToFile still runs on whatever bytes were written by then.
     */
    @Override
    public String export(
            List<T> columns,
            DynamicObjectCollection rowDatas,
            NumberFormatProvider numberFormatProvider,
            PaperSetting pSetting,
            Map<String, Object> columnSetting,
            List<T> rawColumns) {

        // rowDatas supplies the entity type. Its display name becomes both the PDF title and the
        // file name, and its type name becomes the form id for the upload.
        DynamicObjectType dynamicObjectType = rowDatas.getDynamicObjectType();
        String formName = dynamicObjectType.getDisplayName().getLocaleValue();
        /*初始化数据 创建Document*/
        String formId = dynamicObjectType.getName();
        String appId = pSetting.getAppId();

        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        // 获取单据宽度比例
        Map<String, Float> columnWidth = getColumnWidth(columnSetting);

        // 创建文档
        Rectangle pz = PageSize.A4;
        // Only "b5" changes the paper; any other value, including null, keeps A4.
        String paperType = pSetting.getPaperType();
        if ("b5".equals(paperType)){
            pz = PageSize.B5;
        }
        Rectangle rotatePage = new Rectangle(pz);
        String orentation = pSetting.getOrentation();
        // Any orientation other than exactly "vertical", including null, swaps width and height to
        // give landscape.
        if (!"vertical".equals(orentation)) {
            // 横向-置换长宽
            rotatePage = pz.rotate();
        }
        // 由lm转换为像素
        float marginLeft = lom2Pixel(pSetting.getMarginLeft()*10);
        // Each margin setting is multiplied by 10 before conversion. A margin of 10 becomes 100
        // lometric, which is 100 × 0.3775 + 0.5 ≈ 38.25 at 96 dpi.
        float marginRight = lom2Pixel(pSetting.getMarginRight()*10);
        float marginTop = lom2Pixel(pSetting.getMarginTop()*10);
        float marginBottom = lom2Pixel(pSetting.getMarginBottom()*10);
        // The printable width used both to cap single column widths and to decide where columns
        // split across pages. A4 portrait (595 points) with 38.25 margins on each side leaves
        // about 518.5.
        float usableWidth = rotatePage.getWidth() - marginLeft - marginRight;
        float[] relativeWidths = getrelativeWidths(usableWidth, columns, columnWidth);

        // "pagewide" rescales every width so that the sum equals the usable width exactly. For
        // example, widths 60 and 30 (sum 90) on a usable width of 500 become 333.3 and 166.7, so
        // no column split happens later.
        if ("pagewide".equals(pSetting.getWideType())) {
            float allRelativeWidths = 0;
            for (float relativeWidth : relativeWidths) {
                allRelativeWidths += relativeWidth;
            }
            float[] newRelativeWidths = new float[relativeWidths.length];
            for (int i = 0; i < relativeWidths.length; i++) {
                newRelativeWidths[i] = relativeWidths[i] * (usableWidth / allRelativeWidths);
            }
            relativeWidths = newRelativeWidths;
        } else if ("customwide".equals(pSetting.getWideType())){
            float wideProportion = pSetting.getWideProportion();
            float[] newRelativeWidths = new float[relativeWidths.length];
            for (int i = 0; i < relativeWidths.length; i++) {
                newRelativeWidths[i] = relativeWidths[i] * (wideProportion / 100F);
            }
            relativeWidths = newRelativeWidths;
        }

        // The margins given here also define document.top(), bottomMargin() and leftMargin(),
        // which the pagination below uses for positions.
        Document document = new Document(rotatePage, marginLeft, marginRight, marginTop,
                marginBottom);

        PdfWriter writer;

        try {
            // The writer and the page event are attached before document.open(), so the header
            // handler is active from the first page.
            writer = PdfWriter.getInstance(document, fos);
            // 配置字符字体
            BaseFont bfChinese = baseFont;
            // Same fallback as getPdfChineseFont: when the static load failed, a CJK font is
            // created; if that also fails, the error is only logged.
            if (bfChinese == null) {
                try {
                    bfChinese = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
                } catch (Exception ex) {
                    log.error("列表打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
                }
            }
            PdfHeaderFooter headerFooter = new PdfHeaderFooter(bfChinese, 16, 12, rotatePage);
            // 设置页眉
            headerFooter.setHeaderText(pSetting.getTitle());
            writer.setPageEvent(headerFooter);// 交给writer去处理

            document.open();

            // 创建表格
            PdfPTable tbl = new PdfPTable(relativeWidths);

            float allWidth = 0;
            for (float temp : relativeWidths) {
                allWidth += temp;
            }
            // writeSelectedRows needs a total width to lay out rows. Setting it to the sum of the
            // relative widths makes each value an absolute width in points. The header built next
            // from rawColumns must fill row 0 with colspans summing to this column count;
            // otherwise PdfPTable keeps the row open, and detail cells slide into it.
            tbl.setTotalWidth(allWidth);

            // 需要重新创建表头 应对复杂表头
            createHeadNew(rawColumns, tbl, usableWidth, columnWidth, pSetting);

            // 增加表格内容

            for (DynamicObject row : rowDatas) {
                // Each record appends one full row, so table row i holds record i - 1, and row 0
                // is the header.
                createDetailRow(columns, row, tbl, pSetting, numberFormatProvider);
            }

            // count is the number of table rows. With no records it is 1, the loop below never
            // runs, and neither the header nor any row is drawn.
            int count = rowDatas.size() + 1;    // 记录数+1(表头)
            float totalWidth = 0;
            float tempWidth = 0;
            int numCols = relativeWidths.length;
            // Collects the column indexes where the running width first exceeds the usable width.
            // Each index starts a new horizontal slice, and the running width restarts from that
            // column. For example, with usable 500 and widths 200, 200, 200, 200, the running
            // width reaches 600 at k = 2, giving [2]; it then restarts at 200 and reaches only 400
            // at k = 3, giving slices 0–2 and 2–end. In pagewide mode no index is added.
            ArrayList<Integer> splitColIndex = new ArrayList<Integer>();
            for (int k = 0; k < numCols; k++) {
                totalWidth += relativeWidths[k];
                tempWidth += relativeWidths[k];
                // 设置表格当前宽度超过docment打印区域宽度后，保存该列索引
                if (tempWidth > (rotatePage.getWidth() - marginLeft - marginRight)
                        && !"pagewide".equals(pSetting.getWideType())) {
                    splitColIndex.add(k);
                    //重置当前宽度为当前列的宽度
                    tempWidth = relativeWidths[k];
                }
            }
            tbl.setTotalWidth(totalWidth);
            PdfContentByte canvas = writer.getDirectContent();
            // Data rows start at top. The header row is drawn one header height higher, at top +
            // getRowHeight(0), so the header's upper edge sits 35 units below document.top().
            float top = document.top() - 20 - 15 - tbl.getRowHeight(0);
            float yPos = top;
            // start and stop are the table row range [start, stop) for the current page. start
            // begins at 1 to skip the header row, which is written separately on every page.
            int start = 1;
            int stop = 1;

            int pageNumber = 0;
            // Walks the data rows and subtracts each height. When yPos falls below bottomMargin +
            // 20, rows start to i - 1 go on this page and row i opens the next one. For example,
            // top 700, bottom margin 40 and rows of 30 give yPos 70 at i = 21 (kept) and 40 at i =
            // 22 (break), so the page holds rows 1–21.
            for (int i = 1; i < count; i++) {
                yPos -= tbl.getRowHeight(i);
                if (yPos < document.bottomMargin() + 20) {
                    // 换页
                    stop = i;
                    int startIndex = 0;
                    int endIndex = -1;
                    // 如果有需要拆分的列,输出当前页和全部拆分的页面
                    for (int index = 0; index < splitColIndex.size(); index++) {
                        endIndex = splitColIndex.get(index);
                        // 打印表头
                        tbl.writeSelectedRows(startIndex, endIndex, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0), canvas);
                        tbl.writeSelectedRows(startIndex, endIndex, start, stop, document.leftMargin(), top, canvas);
                        document.newPage();
                        pageNumber++;
                        // 重置start index
                        startIndex = endIndex;
                        // 处理最后一个拆分列索引
                        if (index == splitColIndex.size() - 1) {
                            tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0), canvas);
                            tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                        }
                    }

                    // Without split indexes, the whole width fits, so one header and the row range
                    // are drawn with every column.
                    if (splitColIndex.isEmpty()) {
                        // 打印表头
                        tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0), canvas);
                        // table fill this page
                        tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                    }
                    // Row i becomes the first row of the next page. yPos restarts at top minus row
                    // i's height because row i was already subtracted before the break.
                    start = stop;
                    document.newPage();
                    yPos = top - tbl.getRowHeight(i);
                    pageNumber++;
                }
                // The last data row triggers the final flush of rows start through the end. stop
                // is i + 2, which equals count + 1, one more than the table's row count. The slice
                // drawing mirrors the page-break case but uses its own startIndex and endIndex.
                if (i == count - 1) {
                    stop = i + 2;
                    int startIndex = 0;
                    int endIndex = 0;
                    // 前半页
                    for (int index = 0; index < splitColIndex.size(); index++) {
                        endIndex = splitColIndex.get(index);
                        tbl.writeSelectedRows(startIndex, endIndex, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0), canvas);
                        tbl.writeSelectedRows(startIndex, endIndex, start, stop, document.leftMargin(), top, canvas);
                        document.newPage();
                        pageNumber++;
                        // 重置start index
                        startIndex = endIndex;
                        if (index == splitColIndex.size() - 1) {
                            // 处理剩余列的页面
                            tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0), canvas);
                            tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                        }
                    }

                    if (splitColIndex.isEmpty()) {
                        // table fill this page
                        tbl.writeSelectedRows(startIndex, -1, 0, 1, document.leftMargin(), top + tbl.getRowHeight(0), canvas);
                        tbl.writeSelectedRows(startIndex, -1, start, stop, document.leftMargin(), top, canvas);
                    }
                    // Counts the final page. The total is then handed to the header/footer handler
                    // before the document closes.
                    pageNumber++;
                }
            }

            headerFooter.setPageNumber(pageNumber);

            // Title metadata is set before close(). close() writes the finished PDF into fos, so
            // fos must not be read before this point.
            document.addTitle(formName + ".pdf");
            document.close();

        } catch (DocumentException dex) {
            log.error(dex);
        }
        // Runs whether or not the try block completed. The bytes and the names taken earlier go to
        // the upload.
        return writeToFile(fos, formName, formId, appId);
    }

    /**
     * Every entry must be a ReportColumn, because of the cast. A width saved in the column setting
     * is scaled by 3/4, so a saved 120 becomes 90. A column with no saved width gets 30. A width
     * at least equal to the usable width is halved once only: 800 on a usable 500 becomes 400,
     * while 1200 becomes 600 and stays wider than the page.
     */
    private float[] getrelativeWidths(float usableWidth, List<T> columns, Map<String, Float> columnWidth) {
        int length = columns.size();
        float[] relativeWidths = new float[length];
        int j = 0;

        // 正常的列列宽
        for (int i = 0; i < columns.size(); i++) {
            ReportColumn column = (ReportColumn) columns.get(i);
            float width = 60;
            if (columnWidth.containsKey(column.getFieldKey())) {
                width = columnWidth.get(column.getFieldKey()) * 3 / 4;
            } else {
                if (column.getWidth() == null) {
                    width = 30;
                } else {
                    width = 30;
                }
            }
            if (width >= usableWidth) {
                width = width / 2;
            }
            relativeWidths[j] = width;
            j++;
        }

        return relativeWidths;
    }

    @Deprecated
    private void createHead(List<T> columns, PdfPTable table) {
        com.lowagie.text.Font font = null;
        try {
            font = getPdfChineseFont(12);
        } catch (Exception e) {
            log.error(e);
        }

        for (int i = 0; i < columns.size(); i++) {
            ReportColumn rptColumn = (ReportColumn) columns.get(i);
            PdfPCell pdfCell = new PdfPCell();

            pdfCell.setMinimumHeight(30);

            int hAlignment = Element.ALIGN_CENTER;
            if (i == 0) {
                hAlignment = Element.ALIGN_CENTER;
            } else if (i == 1) {
                hAlignment = Element.ALIGN_LEFT;
            } else {
                if (rptColumn.getStyle() != null) {
                    String tAlign = rptColumn.getStyle().getTextAlign();
                    switch (tAlign) {
                        case "right":
                            hAlignment = Element.ALIGN_RIGHT;
                            break;
                        case "left":
                            hAlignment = Element.ALIGN_LEFT;
                            break;
                        case "center":
                            hAlignment = Element.ALIGN_CENTER;
                            break;
                        default:
                            if (rptColumn.getFieldProperty() instanceof IntegerProp
                                    || rptColumn.getFieldProperty() instanceof DecimalProp
                                    || rptColumn.getFieldProperty() instanceof BigIntProp
                                    || rptColumn.getFieldProperty() instanceof AmountProp
                                    || rptColumn.getFieldProperty() instanceof PriceProp) {
                                hAlignment = Element.ALIGN_RIGHT;
                            } else if (rptColumn.getFieldProperty() instanceof CurrencyProp) {
                                hAlignment = Element.ALIGN_LEFT;
                            } else {
                                hAlignment = Element.ALIGN_CENTER;
                            }
                    }
                } else {
                    if (rptColumn.getFieldProperty() instanceof IntegerProp
                            || rptColumn.getFieldProperty() instanceof DecimalProp
                            || rptColumn.getFieldProperty() instanceof BigIntProp
                            || rptColumn.getFieldProperty() instanceof AmountProp
                            || rptColumn.getFieldProperty() instanceof PriceProp) {
                        hAlignment = Element.ALIGN_RIGHT;
                    } else if (rptColumn.getFieldProperty() instanceof CurrencyProp) {
                        hAlignment = Element.ALIGN_LEFT;
                    } else {
                        hAlignment = Element.ALIGN_CENTER;
                    }
                }
            }
            pdfCell.setHorizontalAlignment(hAlignment);
            pdfCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            pdfCell.setBackgroundColor(Color.WHITE);
            pdfCell.setBorder(Rectangle.NO_BORDER);
            pdfCell.setBorderWidthTop(0.1f);
            pdfCell.setBorderWidthBottom(0.1f);
            pdfCell.setBorderWidthLeft(0.1f);
            pdfCell.setBorderWidthRight(0.1f);
            Paragraph p = new Paragraph(rptColumn.getCaption().toString(), font);
            if ("fseq".equals(rptColumn.getFieldKey())) {
                p = new Paragraph("#", font);
            }
            pdfCell.setPhrase(p);
            table.addCell(pdfCell);
        }
    }

    /**
     * Builds one table row for a record. The font is computed again on every call, with the same
     * sizing rule as the header.
     */
    private void createDetailRow(List<T> columns, DynamicObject rowData,
                                 PdfPTable table, PaperSetting setting, NumberFormatProvider numberFormatProvider) {

        com.lowagie.text.Font font = null;
        try {
            int fontSize = (int)setting.getListFieldFont();
            // In customwide mode the font scales with the width percentage; for example, size 10
            // at 150 becomes 15. Math.max keeps at least 1 when the scaled size truncates to 0, as
            // with 10 × 5 / 100 = 0.5.
            if ("customwide".equals(setting.getWideType())) {
                fontSize = (int)(setting.getListFieldFont() * setting.getWideProportion() / 100F);
            }
            font = getPdfChineseFont(Math.max(fontSize, 1));
        } catch (Exception e) {
            log.error(e);
        }

        for (int i = 0; i < columns.size(); i++) {
            ReportColumn rptColumn = (ReportColumn) columns.get(i);
            PdfPCell pdfCell = new PdfPCell();

            pdfCell.setMinimumHeight(30);

            int hAlignment = Element.ALIGN_CENTER;
            // The first column is always centred and the second always left-aligned. For the rest,
            // an explicit style alignment of right, left or center wins. Otherwise numeric
            // properties align right, currency aligns left, and everything else is centred. When a
            // style is present, its textAlign must not be null, because a switch on a null String
            // throws.
            if (i == 0) {
                hAlignment = Element.ALIGN_CENTER;
            } else if (i == 1) {
                hAlignment = Element.ALIGN_LEFT;
            } else {
                if (rptColumn.getStyle() != null) {
                    String tAlign = rptColumn.getStyle().getTextAlign();
                    switch (tAlign) {
                        case "right":
                            hAlignment = Element.ALIGN_RIGHT;
                            break;
                        case "left":
                            hAlignment = Element.ALIGN_LEFT;
                            break;
                        case "center":
                            hAlignment = Element.ALIGN_CENTER;
                            break;
                        default:
                            if (rptColumn.getFieldProperty() instanceof IntegerProp
                                    || rptColumn.getFieldProperty() instanceof DecimalProp
                                    || rptColumn.getFieldProperty() instanceof BigIntProp
                                    || rptColumn.getFieldProperty() instanceof AmountProp
                                    || rptColumn.getFieldProperty() instanceof PriceProp) {
                                hAlignment = Element.ALIGN_RIGHT;
                            } else if (rptColumn.getFieldProperty() instanceof CurrencyProp) {
                                hAlignment = Element.ALIGN_LEFT;
                            } else {
                                hAlignment = Element.ALIGN_CENTER;
                            }
                    }
                } else {
                    if (rptColumn.getFieldProperty() instanceof IntegerProp
                            || rptColumn.getFieldProperty() instanceof DecimalProp
                            || rptColumn.getFieldProperty() instanceof BigIntProp
                            || rptColumn.getFieldProperty() instanceof AmountProp
                            || rptColumn.getFieldProperty() instanceof PriceProp) {
                        hAlignment = Element.ALIGN_RIGHT;
                    } else if (rptColumn.getFieldProperty() instanceof CurrencyProp) {
                        hAlignment = Element.ALIGN_LEFT;
                    } else {
                        hAlignment = Element.ALIGN_CENTER;
                    }
                }
            }
            pdfCell.setHorizontalAlignment(hAlignment);
            pdfCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
            pdfCell.setBackgroundColor(Color.WHITE);
            pdfCell.setBorder(Rectangle.NO_BORDER);
            pdfCell.setBorderWidthTop(0.1f);
            pdfCell.setBorderWidthBottom(0.1f);
            pdfCell.setBorderWidthLeft(0.1f);
            pdfCell.setBorderWidthRight(0.1f);

            // In wrap mode the line height becomes the minimum height, replacing the 30 above, so
            // rows grow with the text. Otherwise the fixed height clips text that does not fit.
            if (setting.isWrap()){
                pdfCell.setMinimumHeight(setting.getListLineHeight());
                pdfCell.setNoWrap(false);
            } else {
                pdfCell.setFixedHeight(setting.getListLineHeight());
            }

            com.lowagie.text.Font cellFont = font;
            // A column style with a size other than 12 gets its own font at that exact size, with
            // no customwide scaling. For example, a style size of 9 always prints at 9 points.
            if (rptColumn.getStyle() != null && rptColumn.getStyle().getFontSize() != 12) {
                try {
                    cellFont = getPdfChineseFont(rptColumn.getStyle().getFontSize());
                } catch (Exception e) {
                    log.error(e);
                }
            }

            String text = getCellValue(rptColumn, rowData,numberFormatProvider);

            Paragraph p = new Paragraph(text, cellFont);
            pdfCell.setPhrase(p);
            table.addCell(pdfCell);
        }

    }

    /**
     * Converts a column value to display text. Apart from columns keyed "fseq" or bound to a
     * FlexProp, col must be a ReportColumn, because the BigIntProp test casts without checking.
     */
    protected String getCellValue(IColumn col, DynamicObject rowData , NumberFormatProvider numberFormatProvider) {
        String result = " ";
        Object value = col.getValue(rowData,numberFormatProvider);
        // For combo columns, the stored name is replaced by the item that getItemByName returns.
        // This result is then overwritten by the final else branch, which turns the replaced value
        // into a string, or into "" when it is null.
        if (col instanceof ReportColumn && ((ReportColumn) col).getFieldProperty() instanceof ComboProp) {
            // 下拉列表
            if (value != null) {
                ComboProp combo = (ComboProp) ((ReportColumn) col).getFieldProperty();
                value = combo.getItemByName((String) value);
                result = (String) value;
            }
        }

        // Flex dimensions ignore the column value and read their display text from the whole row
        // through FlexValueFormatUtils.
        if (col instanceof ReportColumn && ((ReportColumn) col).getFieldProperty() instanceof FlexProp) {
            // 核算维度
            value = FlexValueFormatUtils.getReportDisplayValue(rowData,
                    (FlexProp) ((ReportColumn) col).getFieldProperty());
            result = value == null ? "" : value.toString();
        }else if ("fseq".equals(col.getFieldKey())) {
            result = value == null ? "" : value.toString();
        } else if (((ReportColumn) col).getFieldProperty() instanceof BigIntProp) {
            result = value == null ? "" : value.toString();
        } else if (col instanceof ReportColumn && (((ReportColumn) col).getFieldProperty() instanceof IntegerProp
                || ((ReportColumn) col).getFieldProperty() instanceof DecimalProp
                || ((ReportColumn) col).getFieldProperty() instanceof BigIntProp
                || ((ReportColumn) col).getFieldProperty() instanceof AmountProp
                || ((ReportColumn) col).getFieldProperty() instanceof PriceProp)) {
            // Numeric text arrives already formatted by the column with numberFormatProvider. The
            // full-width yen sign is swapped for the regular one, and null becomes a single space
            // rather than an empty string.
            if (value != null) {
                result = value.toString().replace('￥', '¥');
            } else {
                result = " ";
            }

        } else if (col instanceof ReportColumn && (((ReportColumn) col).getFieldProperty() instanceof DateProp
                || ((ReportColumn) col).getFieldProperty() instanceof DateTimeProp)) {
            // ColumnDesc单个日期的类型是Date 实际类型是Object[]
            if (value instanceof Object[]) {
                // Only the first element of an array value is shown.
                Object[] val = (Object[]) value;
                result = val[0].toString();
            } else {
                result = value == null ? "" : value.toString();
            }
        } else if (col instanceof ReportColumn && ((ReportColumn) col).getFieldProperty() instanceof BooleanProp) {
            // Boolean true shows the localized "是" text. Any non-null value that is not
            // Boolean.TRUE shows "否", and null shows "".
            result = value == null ? "" : value instanceof Boolean && ((Boolean) value).booleanValue()
                    ? ResManager.loadKDString("是", "GridPdfExporter_0", "bos-form-mvc", new Object[0]) : ResManager.loadKDString("否", "GridPdfExporter_1", "bos-form-mvc", new Object[0]);
        } else {
            result = value == null ? "" : value.toString();
        }
        return result;

    }

    private boolean checkIsNumric(String str) {
        return str.matches("-?[0-9]+.?[0-9]*");
    }

    /**
     * ByteArrayOutputStream keeps the whole document. The bytes go to PrintFileUtil under the name
     * formName + ".pdf", together with the app and form ids.
     */
    private String writeToFile(ByteArrayOutputStream fos, String formName, String formId, String appId) {
        try {
            fos.flush();
        } catch (IOException e) {
            log.error(e);
        }

        byte[] bytes = fos.toByteArray();
        String destFilename = formName + ".pdf";
        return PrintFileUtil.byteToTempUrl(destFilename, appId, formId, bytes);
    }

    /**
     * Creates a new Font each call with normal style, using the shared baseFont or the
     * STSongStd-Light fallback. The fallback failure is only logged, and the constructor is then
     * reached with a null base font.
     */
    private com.lowagie.text.Font getPdfChineseFont(int size) throws Exception {
        BaseFont bfChinese = baseFont;
        if (bfChinese == null) {
            try {
                bfChinese = BaseFont.createFont("STSongStd-Light",
                        "UniGB-UCS2-H", false);
            } catch (Exception ex) {
                log.error("列表打印--创建打印字体失败, 将尝试使用字体包创建字体。 --- " + ex.getCause());
            }
        }
        return new com.lowagie.text.Font(bfChinese, size, com.lowagie.text.Font.NORMAL);
    }

    private String getTempFilename(String formName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String currDateTime = dateFormat.format(new Date());
        String userName = RequestContext.get().getUserName();
        return formName + "-" + currDateTime + "-" + userName + ".pdf";
    }

    /**
     * Reads the "cwg" list from the client column setting. Any failure, such as a missing key, a
     * wrong type or a non-numeric width, returns an empty map, so getrelativeWidths gives every
     * column the fallback width.
     */
    private Map<String, Float> getColumnWidth(Map<String, Object> columnSetting) {
        try {
            List<Map<String, Object>> widthMap = (List<Map<String, Object>>) columnSetting.get("cwg");
            Map<String, Float> resultWidths = new HashMap<>(16);
            parseColumnWidth(widthMap, resultWidths);
            return resultWidths;
        } catch (Exception e) {
            log.error("解析表格表头宽度出现异常：", e);
            return Collections.emptyMap();
        }
    }

    /**
     * Recurses into any entry with non-null "children", so group headers add nothing themselves
     * and only leaf widths are recorded. For example, {"colId":"a","width":"120"} stores a →
     * 120.0. A repeated colId keeps the last width seen.
     */
    private void parseColumnWidth(List<Map<String, Object>> widthMap, Map<String, Float> resultWidths) {
        for (Map<String, Object> column : widthMap) {
            if (column.containsKey("children") && column.get("children") != null) {
                List<Map<String, Object>> children = (List<Map<String, Object>>) column.get("children");
                parseColumnWidth(children, resultWidths);
            } else {
                resultWidths.put(column.get("colId").toString(), Float.parseFloat(column.get("width").toString()));
            }
        }
    }

    /**
     * Flattens a column group depth-first in display order. Hidden columns are dropped, and
     * entries that are neither columns nor groups are ignored.
     */
    private void parseColumnGroup(List<AbstractReportColumn> children, List<ReportColumn> results) {
        for (AbstractReportColumn temp : children) {
            if (temp instanceof ReportColumn && !((ReportColumn)temp).isHide()){
                results.add((ReportColumn)temp);
            } else if (temp instanceof ReportColumnGroup){
                parseColumnGroup(((ReportColumnGroup) temp).getChildren(), results);
            }
        }
    }

    /**
     * Adds exactly one cell per raw column to the header row; a column group becomes one cell
     * holding a nested table. The font follows the same customwide sizing as the detail rows.
     */
    private void createHeadNew(List<T> columns, PdfPTable table, float usableWidth, Map<String, Float> columnWidth, PaperSetting setting) {
        com.lowagie.text.Font font = null;
        try {
            int fontSize = (int)setting.getListFieldFont();
            if ("customwide".equals(setting.getWideType())) {
                fontSize = (int)(setting.getListFieldFont() * setting.getWideProportion() / 100F);
            }
            font = getPdfChineseFont(Math.max(fontSize, 1));
        } catch (Exception e) {
            log.error(e);
        }
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i) instanceof ReportColumnGroup){
                // The first breadth-first node is the root, and its colspan is taken as the number
                // of leaf columns the group spans. If the tree is empty, no cell is added for this
                // group.
                TreeNode rootTreeNode = TreeNodeUtil.buildTree(columns.get(i), true);
                List<TreeNode> treeNodes = TreeNodeUtil.breadthFirst(rootTreeNode);
                if (CollectionUtils.isNotEmpty(treeNodes)){
                    int maxColspan = treeNodes.get(0).getColspan();
                    List<ReportColumn> actualColumn = new ArrayList<>(maxColspan);
                    parseColumnGroup(((ReportColumnGroup) columns.get(i)).getChildren(), actualColumn);
                    //获取真实的列宽
                    float[] width = getrelativeWidths(usableWidth, (List<T>) (List) actualColumn, columnWidth);

                    PdfPTable innerTable = new PdfPTable(width);
                    // Nodes are added level by level with their colspan and rowspan, so PdfPTable
                    // fills the nested grid row by row. Leaf captions default to left alignment,
                    // except DecimalReportColumn with an unrecognised style alignment, which
                    // aligns right. Group captions default to centred.
                    for (TreeNode treeNode : treeNodes) {
                        PdfPCell cell = null;
                        Object value = treeNode.getValue();
                        int hAlignment = Element.ALIGN_LEFT;
                        if (value instanceof ReportColumn){
                            cell = new PdfPCell(new Paragraph(((ReportColumn) value).getCaption().toString(), font));
                            hAlignment = Element.ALIGN_LEFT;
                            if (((ReportColumn) value).getStyle()!=null){
                                String tAlign = ((ReportColumn) value).getStyle().getTextAlign();
                                switch (tAlign) {
                                    case "right":
                                        hAlignment = Element.ALIGN_RIGHT;
                                        break;
                                    case "center":
                                        hAlignment = Element.ALIGN_CENTER;
                                        break;
                                    case "left":
                                        hAlignment = Element.ALIGN_LEFT;
                                        break;
                                    default:
                                        if (value instanceof DecimalReportColumn) {
                                            hAlignment = Element.ALIGN_RIGHT;
                                        } else {
                                            hAlignment = Element.ALIGN_LEFT;
                                        }
                                        break;
                                }
                            }
                        } else if (value instanceof ReportColumnGroup){
                            cell = new PdfPCell(new Paragraph(((ReportColumnGroup) value).getCaption().toString(), font));
                            hAlignment = Element.ALIGN_CENTER;
                            String align = ((ReportColumnGroup) value).getTextAlign();
                            switch (align) {
                                case "right":
                                    hAlignment = Element.ALIGN_RIGHT;
                                    break;
                                case "left":
                                    hAlignment = Element.ALIGN_LEFT;
                                    break;
                                case "center":
                                default:
                                    hAlignment = Element.ALIGN_CENTER;
                                    break;
                            }
                        }
                        if (cell != null){
                            cell.setHorizontalAlignment(hAlignment);
                            cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                            cell.setColspan(treeNode.getColspan());
                            cell.setRowspan(treeNode.getRowspan());
                            cell.setNoWrap(false);
                            innerTable.addCell(cell);
                        }
                    }
                    // The wrapper cell spans maxColspan outer columns, so the group occupies the
                    // same number of header columns as leaf columns below it.
                    PdfPCell outCell = new PdfPCell(innerTable);
                    outCell.setColspan(maxColspan);
                    outCell.setRowspan(1);
                    table.addCell(outCell);
                }

            } else {
                // A plain column gets one cell. Only its style alignment matters, defaulting to
                // left, and the sequence column "fseq" is captioned "#".
                ReportColumn rptColumn = (ReportColumn) columns.get(i);
                PdfPCell pdfCell = new PdfPCell();

                pdfCell.setMinimumHeight(30);

                int hAlignment = Element.ALIGN_LEFT;

                if (rptColumn.getStyle() != null) {
                    String tAlign = rptColumn.getStyle().getTextAlign();
                    switch (tAlign) {
                        case "right":
                            hAlignment = Element.ALIGN_RIGHT;
                            break;
                        case "left":
                            hAlignment = Element.ALIGN_LEFT;
                            break;
                        case "center":
                            hAlignment = Element.ALIGN_CENTER;
                            break;
                        default:
                            hAlignment = Element.ALIGN_LEFT;
                            break;
                    }
                } else {
                    hAlignment = Element.ALIGN_LEFT;
                }
                pdfCell.setHorizontalAlignment(hAlignment);
                pdfCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                pdfCell.setBackgroundColor(Color.WHITE);
                pdfCell.setBorder(Rectangle.NO_BORDER);
                pdfCell.setBorderWidthTop(0.1f);
                pdfCell.setBorderWidthBottom(0.1f);
                pdfCell.setBorderWidthLeft(0.1f);
                pdfCell.setBorderWidthRight(0.1f);
                pdfCell.setColspan(1);
                pdfCell.setRowspan(1);
                Paragraph p = new Paragraph(rptColumn.getCaption().toString(), font);
                if ("fseq".equals(rptColumn.getFieldKey())) {
                    p = new Paragraph("#", font);
                }
                pdfCell.setPhrase(p);
                table.addCell(pdfCell);
            }


        }
    }
}
