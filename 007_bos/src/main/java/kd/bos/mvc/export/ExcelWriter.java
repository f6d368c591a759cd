/*
 * Builds an .xlsx export in a streaming POI workbook held in the shared field wb, and then
 * publishes it. Subclasses fill the workbook through getRow and createCell. A flush overload then
 * writes it to a temporary file and either uploads it through the attachment file service or
 * stores it in the temp file cache with a timeout, returning the resulting string. Every flush
 * closes wb through try-with-resources, so rows must be written before flush, and each instance
 * can be flushed only once. I/O failures are rethrown as unchecked RuntimeException.
 */
package kd.bos.mvc.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.list.plugin.AbstractListViewPluginProxy;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public abstract class ExcelWriter {

    private final static String XLSX = ".xlsx";
    /** 文件名称最大长度 */
    private static final int MAX_FILE_NAME_LENGTH = 50;
    /**
     * Excel 最大行数
     */
    public static final int MAX_ROW_SIZE = 1 << 20;
    /**
     * Only a window of 5000 rows stays in memory; older rows are flushed by POI to temporary
     * files, which keeps large exports within heap.
     */
    protected SXSSFWorkbook wb = new SXSSFWorkbook(5000);

    public ExcelWriter() {
        // Compresses those temporary row files, trading CPU for disk space.
        wb.setCompressTempFiles(true);
    }

    /**
     * Rejects the index before touching the sheet, e.g. r = 1048576 throws a business exception
     * with the limit in the message, and returns an existing row so repeated calls for the same
     * index reuse it.
     */
    public static SXSSFRow getRow(SXSSFSheet sheet, int r) {
        if (r >= MAX_ROW_SIZE) {
            throw new KDBizException(String.format(ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。", "ExportDataTask_3", "bos-export",
                    new Object[0]), MAX_ROW_SIZE));
        }
        SXSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    /**
     * Creates a cell at the given column and applies the caller's shared style, so style objects
     * are reused rather than created per cell.
     */
    protected static SXSSFCell createCell(SXSSFWorkbook wb, SXSSFRow row, int column, CellStyle style) {
        SXSSFCell cell = row.createCell(column);
        cell.setCellStyle(style);
        return cell;
    }

    public String flush(AbstractListViewPluginProxy abstractListViewPluginProxy, ExportFileEvent exportEvt) {
        // Closing wb1 closes the shared wb field, so this writer cannot be flushed a second time.
        try (SXSSFWorkbook wb1 = wb) {
            File temp = File.createTempFile(UUID.randomUUID().toString(), XLSX);
            try (OutputStream fos = new FileOutputStream(temp)) {
                wb1.write(fos);
                // Removes POI's temporary row files once the full workbook has been written out.
                wb1.dispose();
            }
            // exportEvt is read below for the file name and entity type even when there is no
            // plugin proxy, so it must not be null.
            if (abstractListViewPluginProxy != null) {
                exportEvt.setFile(temp);
                abstractListViewPluginProxy.fireAfterExportFile(exportEvt); // 让插件修改导出文件
            }
            String result = upload(exportEvt.getMainEntityType(), exportEvt.getFileName() + XLSX, new FileInputStream(temp));
            // The temp file is deleted only after upload returns; an IOException on the way leaves
            // it on disk and surfaces as a RuntimeException.
            Files.delete(temp.toPath());
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    public String flush(MainEntityType listEntityType, String fileName) {
        try (SXSSFWorkbook wb1 = wb) {
            File temp = File.createTempFile(UUID.randomUUID().toString(), XLSX);
            try (OutputStream fos = new FileOutputStream(temp)) {
                wb1.write(fos);
                wb1.dispose();
            }
            String result = upload(listEntityType, fileName + XLSX, new FileInputStream(temp));
            Files.delete(temp.toPath());
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param fileName 导出的文件名称
     * @param timeoutSecond 超时时间单位秒
     */
    public String flush(String fileName, int timeoutSecond) {
        try (SXSSFWorkbook wb1 = wb) {
            File temp = File.createTempFile(UUID.randomUUID().toString(), XLSX);
            try (OutputStream fos = new FileOutputStream(temp)) {
                wb1.write(fos);
                wb1.dispose();
            }
            String result;
            // 防止占用
            try (FileInputStream fis = new FileInputStream(temp)) {
                // Returns the full URL from the temp file cache, where the file expires after
                // timeoutSecond seconds; the finally block removes the local file even if saving
                // fails.
                result = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fileName +  XLSX,
                        fis, timeoutSecond);
            } finally {
                Files.deleteIfExists(temp.toPath());
            }
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Caps the name at 50 characters while keeping the extension, e.g. a 60-character name ending
     * ".xlsx" gives trimLength 10, keeps the first 45 characters and appends ".xlsx".
     */
    public String upload(MainEntityType listEntityType, String fileName, InputStream in) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        // 防止fileName太长
        if (fileName.length() > MAX_FILE_NAME_LENGTH) {
            int trimLength = fileName.length() - MAX_FILE_NAME_LENGTH;
            int suffixIndex = fileName.lastIndexOf('.');
            // 后缀名
            String suffix = fileName.substring(suffixIndex);
            fileName = fileName.substring(0, fileName.length() - trimLength - suffix.length()) + suffix;
        }
        // The tag appends a short UUID to the entity name, so two exports with the same file name
        // land in different folders.
        String path = getExportFileName(ctx.getAccountId(), listEntityType.getAppId(),
                listEntityType.getName() + Uuid8.generateShortUuid(), fileName);
        return service.upload(new FileItem(fileName, path, in));
    }

    /**
     * No-op hook that subclasses may override.
     */
    public void clear() {}

    /**
     * Returns the throwable's full stack trace as text; the IOException branch only covers closing
     * the writers.
     */
    public static String formatException(Throwable throwable) {
        try (StringWriter stringWriter = new StringWriter();
             PrintWriter writer = new PrintWriter(stringWriter)) {
            throwable.printStackTrace(writer);
            StringBuffer buffer = stringWriter.getBuffer();
            return buffer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取导出文件名
     *
     * @param accountId 账号ID
     * @param appId 应用ID
     * @param tag 文件标签
     * @param filename 文件名称
     * @return 返回导出文件名
     */
    private String getExportFileName(String accountId, String appId, String tag, String filename) {
        // 每天一个文件夹归档
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Builds "/account/yyyyMMdd/app/tag/filename", giving one folder per day under each
        // account.
        return String.format("/%s/%s/%s/%s/%s", accountId, dateStr, appId, tag, filename);
    }

}
