/*
 * Saves the bills that a parser puts into each file's blocking queue, then builds an error
 * workbook for each file and writes the import log. The static parse runs on one thread and
 * streams a file through a SheetHandler that fills the queue. On another thread, importFiles
 * drains each file's queue in turn through consume, which hands up to BATCH bills at a time to
 * importBills; toBill turns each JSON bill into a DynamicObject through setValues, value and the
 * base-data cache. One instance keeps state across every file of one import: the lookup caches,
 * the saved map that lets later entry batches reach the bill their first batch created, and the
 * suspend flag. finish runs after each file, and saveLog runs once at the end.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.impt.SheetHandler.ParsedRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

/**
 * The import core that BatchImportPlugin and ImportDataTask share: it takes the parsed bills of a file from their
 * queue, checks them (ImportHelper), turns each into a bill (new, or the stored one its key fields find when
 * overriding), saves it through the save operation, counts it, and at the end writes the error file (the rows not
 * saved, with their messages in a first column) and the import log.
 */
class ImportEngine {

    private static final Log log = LogFactory.getLog(ImportEngine.class);
    private static final String BOS_IMPORT = "bos-import";
    private static final String IMPORTLOG = "bos_importlog";
    /** Bills saved between two progress reports and suspend checks. */
    static final int BATCH = 20;
    /** How long the import waits for a silent parser. */
    private static final long PATIENCE = 10 * 60 * 1000L;

    private final MainEntityType type;
    private final String billFormId;
    private final String opSaveKey;
    private final Map<String, Object> option;
    private final Object logId;
    /**
     * Keyed by base entity id plus the value map's text. It also keeps null for lookups that found
     * nothing, so a missing reference is queried only once per import.
     */
    private final Map<String, DynamicObject> basedata = new HashMap<>();
    /**
     * Handed to ImportHelper.invalidBill on every batch, so whatever it keeps there lasts for the
     * whole import.
     */
    private final Map<String, Object> adminDivisions = new HashMap<>();
    /** The key of the bill saved for each bill index, for its later entry batches. */
    private final Map<Integer, Object> saved = new HashMap<>();
    /**
     * Set only in consume and never cleared. Once set, the later files of the same import are
     * still drained but not saved, and the log is marked stopped.
     */
    private volatile boolean suspended;

    ImportEngine(MainEntityType type, String billFormId, String opSaveKey, Map<String, Object> option, Object logId) {
        this.type = type;
        this.billFormId = billFormId;
        // A blank operation key falls back to the plain save operation. A null option becomes an
        // empty map, so the later option.get calls need no null checks.
        this.opSaveKey = StringUtils.isBlank(opSaveKey) ? "save" : opSaveKey;
        this.option = option == null ? new HashMap<>() : option;
        this.logId = logId;
    }

    boolean isSuspended() {
        return suspended;
    }

    /** Where the import reports its progress: the dialog's page cache, through the context or the config. */
    interface Feedback {
        void progress(int progress, ImportLogger logger, String err);
    }

    /** Parses a file into its queue through the handler; a failure is the file's error. The file is complete at the end. */
    static void parse(String url, SheetHandler handler, ImportLogger logger, Feedback feedback, Runnable complete) {
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            ExcelReader.read(in, handler);
        } catch (KDBizException e) {
            logger.setErr(e.getMessage());
            feedback.progress(0, logger, e.getMessage());
        } catch (Exception e) {
            log.error(e);
            logger.setErr(e.getMessage() == null ? e.toString() : e.getMessage());
            feedback.progress(0, logger, logger.getErr());
        } finally {
            complete.run();
        }
    }

    /**
     * Imports the files one after the other as their parsers queue the bills, ends each (error file), then writes the
     * import log and reports every file done; an import that fails or is suspended is logged as stopped.
     */
    void importFiles(Map<String, ImportLogger> loggers, Function<String, BlockingQueue<ImportBillData>> queues,
        Predicate<String> complete, HeartBeat heartbeat, Feedback feedback, Function<String, Runnable> onSuspend,
        boolean newFormat) {
        // Holds the latest failure across all files, so one failed file marks the whole import
        // stopped.
        String err = null;
        for (Map.Entry<String, ImportLogger> file : loggers.entrySet()) {
            String url = file.getKey();
            try {
                // Files are taken in the map's iteration order. Each file's queue and completion
                // flag are looked up by its url.
                consume(queues.apply(url), file.getValue(), () -> complete.test(url), heartbeat, feedback, onSuspend.apply(url));
            } catch (Exception e) {
                log.error(e);
                err = e.getMessage();
            }
            // An error the parser recorded on the file's logger wins over an exception from
            // consume; otherwise the earlier value carries over.
            err = file.getValue().getErr() == null ? err : file.getValue().getErr();
            // Runs even after consume threw, so rows never saved still reach the error file.
            finish(url, file.getValue(), newFormat);
        }
        saveLog(loggers, suspended || err != null);
        for (ImportLogger logger : loggers.values()) {
            // Every file gets 100 and the same err, including files that imported without trouble.
            feedback.progress(100, logger, err);
        }
    }

    /**
     * Imports a file's bills as its parser queues them, until the parser has marked the file complete and the queue
     * is empty; a set suspend flag stops the saving (the rest is left for the error file).
     */
    private void consume(BlockingQueue<ImportBillData> queue, ImportLogger logger, BooleanSupplier complete, HeartBeat heartbeat,
        Feedback feedback, Runnable onSuspend) throws InterruptedException {
        List<ImportBillData> batch = new ArrayList<>();
        while (true) {
            // The timed poll lets the loop look at completion and the heartbeat while the queue is
            // idle. Completion is checked only on an empty poll, together with isEmpty, so a bill
            // queued just before the parser completed is still taken.
            ImportBillData bill = queue.poll(100, TimeUnit.MILLISECONDS);
            if (bill == null) {
                if (complete.getAsBoolean() && queue.isEmpty()) {
                    return;
                }
                // Without a heartbeat there is no timeout. With one, a parser that has not
                // refreshed for PATIENCE (ten minutes) aborts this file.
                if (heartbeat != null && !heartbeat.isAlive(PATIENCE)) {
                    throw new KDBizException(ResManager.loadKDString("解析线程已停止响应，引入中断。", "ImportEngine_0", BOS_IMPORT));
                }
                continue;
            }
            batch.add(bill);
            // Takes whatever is already queued, up to BATCH - 1 more, without waiting, so a batch
            // holds between 1 and 20 bills.
            queue.drainTo(batch, BATCH - 1);
            // The suspend key is IMPT_SUSPEND_<billFormId>_<logId> in the app's cache and is read
            // once per batch. After it appears, batches are still drained but dropped, and their
            // rows end up in the error file because they never reach delRows.
            if (!suspended && AppCache.get(type.getAppId()).get("IMPT_SUSPEND_" + billFormId + "_" + logId, String.class) != null) {
                suspended = true;
                onSuspend.run();
            }
            if (!suspended) {
                importBills(batch, logger);
                feedback.progress(progress(logger), logger, null);
            }
            batch.clear();
        }
    }

    /** The share of the file's rows read so far, below 100 until the import ends. */
    static int progress(ImportLogger logger) {
        // Example: rowIndex 49 of lastRowIndex 200 gives 50*100/200 = 25; rowIndex 199 gives 100,
        // which is capped to 99. A lastRowIndex of 0 or less gives 0 and avoids a division by
        // zero.
        return logger.getLastRowIndex() <= 0 ? 0 : Math.min(99, (logger.getRowIndex() + 1) * 100 / logger.getLastRowIndex());
    }

    /**
     * Empty bills are dropped. Only a bill's first or only batch (startRowIndex 0) ticks the
     * count, so entry batches do not count the bill again. The checks in invalidBill run on the
     * whole batch before any bill is saved.
     */
    void importBills(List<ImportBillData> batch, ImportLogger logger) {
        List<ImportBillData> bills = new ArrayList<>();
        for (ImportBillData bill : batch) {
            if (!bill.isEmpty()) {
                bills.add(bill);
                if (bill.getStartRowIndex() == 0) {
                    logger.tick();
                }
            }
        }
        ImportHelper.invalidBill(bills, logger, adminDivisions);
        for (ImportBillData bill : bills) {
            try {
                DynamicObject obj = toBill(bill, logger);
                if (obj == null) {
                    logger.fail();
                    continue;
                }
                // Each bill is saved with its own operation call, so one bill's failure leaves the
                // others in the batch unaffected.
                OperationResult result = OperationServiceHelper.executeOperate(opSaveKey, billFormId, new DynamicObject[] {obj},
                    OperateOption.create());
                if (result.isSuccess()) {
                    // Remembers the saved bill's key under its bill index for the later entry
                    // batches. delRows records the bill's inclusive row range so the error file
                    // skips those rows.
                    saved.putIfAbsent(bill.getDataIndex(), obj.getPkValue());
                    logger.getDelRows().add(new int[] {bill.getStartIndex(), bill.getEndIndex()});
                } else {
                    // A failed save's message is logged at the bill's first row.
                    logger.log(bill.getStartIndex(), result.getMessage()).fail();
                }
            } catch (RuntimeException e) {
                log.error(e);
                logger.log(bill.getStartIndex(), e.getMessage() == null ? e.toString() : e.getMessage()).fail();
            }
        }
    }

    /** The bill a parsed bill makes, or null when its values cannot make one (the reasons logged at their rows). */
    DynamicObject toBill(ImportBillData bill, ImportLogger logger) {
        JSONObject data = bill.getData();
        ImportEntityMapping mapping = bill.getEntityMapping();
        Map<Integer, String> errors = new TreeMap<>();
        DynamicObject obj;
        boolean stored = false;
        // Only batches with startRowIndex > 0 look up a saved key. When no key was saved for the
        // bill index, the batch takes the first-batch path below.
        Object batchOf = bill.getStartRowIndex() > 0 ? saved.get(bill.getDataIndex()) : null;
        if (batchOf != null) {
            // a later entry batch of a bill: its rows go into the bill its first batch saved
            obj = BusinessDataServiceHelper.loadSingle(batchOf, type);
            stored = true;
        } else {
            // With "new" a bill is always created. With "override" it must be found by its key
            // fields, or it is rejected here. With any other value, a found bill is updated and
            // otherwise a new one is created.
            String importType = String.valueOf(option.getOrDefault("importtype", "new"));
            obj = "new".equals(importType) ? null : findByKeys(data, mapping);
            if (obj == null && "override".equals(importType)) {
                logger.log(bill.getStartIndex(), ResManager.loadKDString("按引入关键字段找不到要覆盖的数据。", "ImportEngine_1", BOS_IMPORT));
                return null;
            }
            stored = obj != null;
            if (obj == null) {
                obj = new DynamicObject(type);
            }
            setValues(obj, mapping, data, bill.getStartIndex(), errors);
        }
        for (Map.Entry<String, ImportEntityMapping> entry : mapping.getEntries().entrySet()) {
            JSONArray rows = data.getJSONArray(entry.getKey());
            if (rows == null) {
                continue;
            }
            DynamicObjectCollection items = obj.getDynamicObjectCollection(entry.getKey());
            // OverrideEntry clears a stored bill's entry rows only on its first batch, so later
            // batches append to the rows the first batch wrote.
            if (stored && batchOf == null && Boolean.TRUE.equals(option.get("OverrideEntry"))) {
                items.clear();
            }
            for (int i = 0; i < rows.size(); i++) {
                // Entry row i reports its errors at startIndex + i. Example: with a bill starting
                // at row 10, errors in the third entry row are logged at row 12.
                setValues(items.addNew(), entry.getValue(), rows.getJSONObject(i), bill.getStartIndex() + i, errors);
            }
        }
        // The TreeMap logs the messages in row order. Any error rejects the whole bill, so a bill
        // is saved only when every value could be set.
        errors.forEach(logger::log);
        return errors.isEmpty() ? obj : null;
    }

    /** The stored bill whose key fields hold the parsed values (with its entries), or null. */
    private DynamicObject findByKeys(JSONObject data, ImportEntityMapping mapping) {
        // KeyFields is comma-separated. A map value adds one filter per sub key, for example
        // customer {number: C001} becomes "customer.number = C001". A key that is absent from the
        // data, is not a head column, or does not parse yields null, as if no bill had been found.
        String keyFields = (String) option.get("KeyFields");
        if (StringUtils.isBlank(keyFields)) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        for (String key : keyFields.split(",")) {
            key = key.trim();
            Object v = data.get(key);
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    filters.add(new QFilter(key + "." + e.getKey(), "=", e.getValue()));
                }
            } else if (v != null && mapping.getCols().containsKey(key)) {
                try {
                    filters.add(new QFilter(key, "=", value(mapping.getCols().get(key).getProperty(), v)));
                } catch (ParseException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        // queryOne fetches just an id; the full bill, with its entries, is loaded afterwards.
        DynamicObject found = QueryServiceHelper.queryOne(billFormId, "id", filters.toArray(new QFilter[0]));
        return found == null ? null : BusinessDataServiceHelper.loadSingle(found.get("id"), type);
    }

    private void setValues(DynamicObject obj, ImportEntityMapping mapping, JSONObject data, int row, Map<Integer, String> errors) {
        DynamicObjectType objType = obj.getDynamicObjectType();
        for (Map.Entry<String, ImportEntityMapping.ColInfo> col : mapping.getCols().entrySet()) {
            String key = col.getKey();
            IDataEntityProperty p = col.getValue().getProperty();
            // Keys absent from the data (empty cells), the primary key and flex fields are left
            // untouched.
            if (!data.containsKey(key) || p == objType.getPrimaryKey() || p instanceof FlexProp) {
                continue;
            }
            Object v = data.get(key);
            try {
                // A null value exists only where putValues stored null for a cell reading NULL. It
                // resets the field to its default, and only when the SetNULL option is on.
                if (v == null) {
                    // a cell holding NULL (with SetNULL) clears the field
                    if (Boolean.TRUE.equals(option.get("SetNULL"))) {
                        obj.set(key, ((DynamicProperty) p).getDefaultValue());
                    }
                } else if (p instanceof BasedataProp) {
                    DynamicObject ref = basedata((BasedataProp) p, (Map<?, ?>) v);
                    if (ref == null) {
                        // The looked-up values are joined with "/" in the message. Messages for
                        // one row are concatenated, each ending with its own separator.
                        errors.merge(row, String.format(ResManager.loadKDString("%s“%s”在系统中不存在；", "ImportEngine_2",
                            BOS_IMPORT), col.getValue().getDisplayName(), ((Map<?, ?>) v).values().stream().map(String::valueOf)
                                .collect(java.util.stream.Collectors.joining("/"))), String::concat);
                    } else {
                        obj.set(key, ref);
                    }
                } else {
                    obj.set(key, value(p, v));
                }
            } catch (ParseException | RuntimeException e) {
                errors.merge(row, String.format(ResManager.loadKDString("%s的值“%s”格式不正确；", "ImportEngine_3", BOS_IMPORT),
                    col.getValue().getDisplayName(), v), String::concat);
            }
        }
    }

    /** A cell's value as the field keeps it. */
    private static Object value(IDataEntityProperty p, Object v) throws ParseException {
        Class<?> t = p.getPropertyType();
        String s = v.toString().trim();
        if (p instanceof MuliLangTextProp && v instanceof Map) {
            // A multi-language map keeps only its first value in the map's order.
            return ((Map<?, ?>) v).values().iterator().next();
        } else if (p instanceof TimeProp) {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("HH:mm:ss").parse(s));
            // Converted to seconds since midnight, for example "08:30:15" gives 8*3600 + 30*60 +
            // 15 = 30615.
            return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        } else if (p instanceof DateTimeProp) {
            return v instanceof Date ? v : ImportEntityMapping.parseDate(s);
        } else if (t == BigDecimal.class) {
            return new BigDecimal(s);
        } else if (t == Integer.class) {
            // Whole numbers go through BigDecimal, so "12.0" gives 12 while "12.5" throws an
            // ArithmeticException.
            return new BigDecimal(s).intValueExact();
        } else if (t == Long.class) {
            return new BigDecimal(s).longValueExact();
        } else if (t == Boolean.class) {
            return v instanceof Boolean ? v : Boolean.valueOf(s);
        }
        // Any other type keeps the trimmed text.
        return s;
    }

    /** The base-data row whose import properties hold the values ({number: "C001"}), looked up once per import. */
    private DynamicObject basedata(BasedataProp p, Map<?, ?> values) {
        String ref = p.getBaseEntityId();
        // Example key: "bd_customer{number=C001}". The same values on the same base entity hit the
        // cache, including a cached miss.
        String cacheKey = ref + values;
        if (basedata.containsKey(cacheKey)) {
            return basedata.get(cacheKey);
        }
        List<QFilter> filters = new ArrayList<>();
        values.forEach((k, v) -> filters.add(new QFilter(String.valueOf(k), "=", v)));
        DynamicObject found = QueryServiceHelper.queryOne(ref, "id", filters.toArray(new QFilter[0]));
        DynamicObject row = found == null ? null
            : BusinessDataServiceHelper.loadSingleFromCache(found.get("id"), EntityMetadataCache.getDataEntityType(ref));
        basedata.put(cacheKey, row);
        return row;
    }

    /**
     * Ends a file's import: the error file when rows are left (the rows not saved, below the header, with their
     * messages in a first column), and the source file beside it.
     */
    private void finish(String url, ImportLogger logger, boolean newFormat) {
        try {
            byte[] source;
            // The source is read again from the temp cache, since parsing already consumed the
            // earlier stream.
            try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
                source = in.readAllBytes();
            }
            String name = billFormId + ".xlsx";
            logger.setSrcFile(upload(name, source));
            // The new format has four header rows and the old one three. The source is always
            // uploaded; the error file is uploaded only when errorFile returns bytes.
            byte[] errors = errorFile(source, logger, newFormat ? 4 : 3);
            if (errors != null) {
                // The extension is stripped and ".xlsx" added back to the prefixed name. Only the
                // error file's address is made a full attachment url.
                String errName = ResManager.loadKDString("引入错误_", "ImportEngine_4", BOS_IMPORT) + name.replaceAll("\\.xlsx?$", "") + ".xlsx";
                logger.setErrFile(UrlService.getAttachmentFullUrl(upload(errName, errors)));
            }
        } catch (Exception e) {
            // Failures are only logged, so the import log is still written.
            log.error(e);
        }
    }

    private byte[] errorFile(byte[] source, ImportLogger logger, int headRows) throws Exception {
        List<ParsedRow> rows = new ArrayList<>();
        ExcelReader.read(new ByteArrayInputStream(source), new SheetHandler() {
            @Override
            public void handleRow(ParsedRow row) {
                rows.add(row);
            }
        });
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("sheet1");
            int next = 0;
            int dataRows = 0;
            int lastCol = 0;
            for (ParsedRow row : rows) {
                // Header rows are always copied. Data rows are copied only when they are neither
                // empty nor inside a saved range.
                boolean head = row.getRowNum() < headRows;
                if (!head && (row.isEmpty() || saved(logger, row.getRowNum()))) {
                    continue;
                }
                Row out1 = sheet.createRow(next++);
                for (Map.Entry<Integer, String> cell : row.getData().entrySet()) {
                    // Every cell moves one column to the right so that column 0 can hold the
                    // message. The last header row gets the column caption there.
                    out1.createCell(cell.getKey() + 1).setCellValue(cell.getValue());
                    lastCol = Math.max(lastCol, cell.getKey() + 1);
                }
                if (row.getRowNum() == headRows - 1) {
                    out1.createCell(0).setCellValue(ResManager.loadKDString("错误信息", "ImportEngine_5", BOS_IMPORT));
                } else if (!head) {
                    dataRows++;
                    String msg = logger.getMessages(row.getRowNum());
                    out1.createCell(0).setCellValue(msg == null ? "" : msg);
                }
            }
            if (dataRows == 0) {
                // When no data row is left, there is no error file.
                return null;
            }
            // Looks up row headRows - 1 of the new sheet, which is the last header row when every
            // header row was read. Column 0 is given the wider 200 argument.
            Row titles = sheet.getRow(headRows - 1);
            for (int c = 0; c <= lastCol; c++) {
                String caption = titles == null || titles.getCell(c) == null ? "" : titles.getCell(c).getStringCellValue();
                sheet.setColumnWidth(c, ImportHelper.calcColumnWidth(caption, c == 0 ? 200 : 0, 0));
            }
            wb.write(out);
            return out.toByteArray();
        }
    }

    private static boolean saved(ImportLogger logger, int row) {
        // A linear scan over the saved ranges, which include both ends and use the same 0-based
        // sheet row numbers as the parsed rows.
        for (int[] range : logger.getDelRows()) {
            if (row >= range[0] && row <= range[1]) {
                return true;
            }
        }
        return false;
    }

    private String upload(String name, byte[] bytes) {
        // The path runs account, date, app, then a hex timestamp folder, so each upload gets its
        // own folder even when names repeat.
        String path = String.format("/%s/%s/%s/import/%s", RequestContext.get().getAccountId(),
            new SimpleDateFormat("yyyyMMdd").format(new Date()), type.getAppId(), Long.toHexString(System.nanoTime()) + "/" + name);
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, new ByteArrayInputStream(bytes)));
    }

    /** Writes the file loggers into the import log: {"info": {url: logger}}, and its state (1 done, 2 stopped). */
    private void saveLog(Map<String, ImportLogger> loggers, boolean stopped) {
        // With no log id, or no stored log record, nothing is written.
        DynamicObject record = logId == null ? null : BusinessDataServiceHelper.loadSingle(logId, IMPORTLOG);
        if (record == null) {
            return;
        }
        // The record's existing data is kept; only its info part is replaced.
        JSONObject data = StringUtils.isBlank(record.getString("data")) ? new JSONObject() : JSON.parseObject(record.getString("data"));
        JSONObject info = new JSONObject(true);
        // Each logger is serialized and parsed back so it is stored as a nested object. Non-string
        // map keys are written as strings, and the ordered JSONObject keeps the files in order.
        loggers.forEach((url, logger) -> info.put(url, JSON.parseObject(JSON.toJSONString(logger, SerializerFeature.WriteNonStringKeyAsString))));
        data.put("info", info);
        record.set("data", JSON.toJSONString(data, SerializerFeature.WriteNonStringKeyAsString));
        // "2" marks the import stopped, "1" marks it done.
        record.set("importstatus", stopped ? "2" : "1");
        SaveServiceHelper.save(new DynamicObject[] {record});
    }
}
