/*
 * Parses an import sheet row by row into ImportBillData items and puts them on the per-url queue
 * held by ImportContext, for other code to take off. Row 0 must name the main entity. Row 2 holds
 * the field names and decides the layout: the new layout reads one more header row, row 3, before
 * data, while in the old layout data starts at row 3. Each data row is compared with the previous
 * one through ImportEntityMapping.isSameOne to decide whether it starts a new bill, and its values
 * are pushed into the current JSON object. A bill is flushed when the next one starts, when an
 * entry batch fills up, or in endDocument, which also marks the url resolved.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.impt.SheetHandler;

import org.xml.sax.SAXException;

public class BatchImportSheetHandler extends SheetHandler {

    private static final String BOS_IMPORT = "bos-import";

    private String url;
    private ImportContext ctx;
    private MainEntityType mainEntityType;
    private LinkedBlockingQueue<ImportBillData> dataQueue;
    private ImportLogger logger;

    private Map<Integer, String> nameRow;

    private ImportEntityMapping entityMapping;

    /**
     * Ordinal of the bill being built. It grows only when addNewBillData flushes a finished bill,
     * so all entry batches of one bill share the same index.
     */
    private int dataIndex = 0;
    private int startRowNum = 0;
    private int lastStartRowNum = 0;
    private int startEntryRowNum = 0;
    /**
     * Set when any row of the current bill reports push errors. Such a bill only ticks the failure
     * count and is not queued as data.
     */
    private boolean errorData = false;
    private boolean isNewFormat = true;

    /**
     * True when row 0 had an empty first cell, so the entity name and the row 2 layout check are
     * read one column to the right.
     */
    private boolean hasErrorCol;
    private JSONObject data;

    /**
     * Previous data row, which isSameOne compares with the next row to decide whether that row
     * continues the same bill.
     */
    private ParsedRow currentRow;

    /**
     * 引入参数Option
     */
    private Map<String, Object> option = new HashMap<>();

    public Map<String, Object> getOption() {
        return option;
    }

    /**
     * Empty row count per dataIndex, handed to each flushed ImportBillData. Only the new layout
     * fills it.
     */
    private Map<Integer, Integer> emptyRowsInBillData = new HashMap<>(8);

    public ParsedRow getCurrentRow() {
        return currentRow;
    }

    public void setCurrentRow(ParsedRow currentRow) {
        this.currentRow = currentRow;
    }

    private HeartBeat heartbeat;

    @Deprecated
    public BatchImportSheetHandler(ImportContext ctx, MainEntityType mainEntityType, String url){
        super();
        this.ctx = ctx;
        this.url = url;
        this.mainEntityType = mainEntityType;
        dataQueue = ctx.getDataQueue(url);
        logger = ctx.getLogger(url);
    }

    public BatchImportSheetHandler(ImportContext ctx, MainEntityType mainEntityType, String url, HeartBeat heartbeat){
        this(ctx, mainEntityType, url);
        this.heartbeat = heartbeat;
    }
    public BatchImportSheetHandler(ImportContext ctx, MainEntityType mainEntityType, String url, Map<String, Object> option, HeartBeat heartbeat){
        this(ctx, mainEntityType, url);
        this.option = option;
        this.heartbeat = heartbeat;
    }

    @Override
    public void handleRow(ParsedRow row) {
        if (heartbeat != null) {
            heartbeat.refresh();
        }
        int currRowNum = row.getRowNum();
        logger.setRowIndex(currRowNum);
        // Row 0 sets the last row index used for progress. Its name cell must contain " # ", and
        // the part after the first " # " must equal the main entity name, ignoring case; for
        // "Orders # sal_order" the text compared is sal_order. On a mismatch, the current data is
        // queued and the url is marked resolved before the exception is thrown.
        if (currRowNum == 0) {
            logger.setLastRowIndex(getRowCount());
            if (row.isEmpty())
                return;
            String entityName = row.get(0);
            if (StringUtils.isEmpty(entityName)) {
                entityName = row.get(1);
                hasErrorCol = true;
            }

            if (entityName == null || !entityName.contains(" # ")
                    || !mainEntityType.getName().equalsIgnoreCase(entityName.split(" # ", -1)[1])) {
                addBillData(new ImportBillData(data, startRowNum, currRowNum));
                ctx.setResolveComplete(url);

                throw new KDBizException(ResManager.loadKDString("\u6570\u636e\u6a21\u677f\u4e0e\u5355\u636e\u4e0d\u5339\u914d\uff0c\u5f15\u5165\u5931\u8d25\uff01\u6570\u636e\uff1a","BatchImportSheetHandler_0", BOS_IMPORT) + entityName);
            }
        }
        // A name cell containing " # " marks the old layout. The flag is also stored on the
        // context, whose progress feedback then subtracts 3 header rows instead of 4.
        if (currRowNum == 2) {
            nameRow = row.getData();
            isNewFormat = !nameRow.get(hasErrorCol ? 1 : 0).contains(" # ");
            ctx.setNewFormat(isNewFormat);
        }
        if (currRowNum >= 2) {
            if (isNewFormat) {
                buildBill(row);
            } else {
                buildBillOld(row);
            }
        }
    }

    private void buildBill(ParsedRow row) {
        int currRowNum = row.getRowNum();
        // New layout: row 3 is a second header row. Together with the row 2 names and the option
        // map, it builds the field mapping, and data starts at row 4.
        if (currRowNum == 3) {
            entityMapping = ImportEntityMapping.create(mainEntityType, nameRow, row.getData(), option);
        } else if (currRowNum > 3) {
            try {
                // A row that does not match the previous one starts a new bill. Otherwise, with
                // entry batching on, the bill is split once the row count since the batch start
                // reaches the batch size; for example, batch start 4 and size 5000 split at row
                // 5004.
                if (!entityMapping.isSameOne(currentRow, row.getData())) {
                    // new bill data
                    if (!addNewBillData(row))
                        return;
                } else if (ctx.isBatchByEntry() && ((currRowNum - startEntryRowNum) >= ctx.getBatchEntryRowSize())) {
                    // need batch save
                    if (!this.addNewEntryBatch(row))
                        return;
                }

                if (row.isEmpty()) {
                    Integer emptyRowNum = emptyRowsInBillData.getOrDefault(dataIndex, 0);
                    emptyRowsInBillData.put(dataIndex, emptyRowNum + 1);
                }

                // While data is still null, values go into a throwaway object and only the error
                // messages count. Any error marks the whole bill as failed and logs the joined
                // messages against this row.
                List<String> errMsg = entityMapping.push(currentRow, row,
                                                         data != null? data : new JSONObject());
                if (!errMsg.isEmpty()) {
                    errorData = true;
                    this.logger.log(currRowNum, String.join("\uff1b", errMsg) + "\uff1b");
                }

            } finally {
                // Runs on every path, including the early returns, so even a skipped row becomes
                // the row the next one is compared with.
                currentRow = row;
            }

        }

    }

    /**
     * <b>兼容老格式代码</b>
     */
    private void buildBillOld(ParsedRow row) {
        int currRowNum = row.getRowNum();
        // Old layout: row 2 alone builds the mapping, without the option map, and data starts at
        // row 3.
        if (currRowNum == 2) {
            nameRow = row.getData();
            entityMapping = ImportEntityMapping.create(mainEntityType, nameRow);
        } else if (currRowNum > 2) {
            try {
                if (!entityMapping.isSameOne(currentRow, row.getData())) {
                    //new bill data
                    if (!addNewBillData(row))
                        return;
                } else if (ctx.isBatchByEntry() && ((currRowNum - startEntryRowNum) >= ctx.getBatchEntryRowSize())) {
                    // need batch save
                    if (!this.addNewEntryBatch(row))
                        return;
                }
                List<String> errMsg = entityMapping.push(currentRow, row,
                                                         data != null? data : new JSONObject());
                if (!errMsg.isEmpty()) {
                    if (!errorData) {

                    }
                    errorData = true;
                    this.logger.log(currRowNum, String.join("\uff1b", errMsg) + "\uff1b");
                }
            } finally {
                currentRow = row;
            }

        }
    }

    private boolean addNewBillData(ParsedRow row) {
        int currRowNum = row.getRowNum();
        // A row that is empty for the entity starts no bill and leaves the bill in progress open.
        if (entityMapping.isEntityEmpty(row.getData())) {

            return false;
        }
        // Flushes the previous bill. A failed bill only ticks the failure count; a good one is
        // queued with a span ending at the row before this one. The first bill gets dataIndex 0,
        // because the index advances only after a bill existed.
        if (data != null) {
            if (errorData) {

                logger.fail().tick();
            } else {
                ImportBillData billData = new ImportBillData(data, startEntryRowNum, currRowNum - 1, entityMapping);
                billData.setDataIndex(dataIndex);
                billData.setStartRowIndex(startEntryRowNum - startRowNum);
                billData.setEmptyRowNum(emptyRowsInBillData.getOrDefault(dataIndex, 0));
                addBillData(billData);
            }
            errorData = false;
            dataIndex++;
        }
        data = new JSONObject();
        errorData = false;

        startRowNum = currRowNum;
        startEntryRowNum = currRowNum;

        return true;
    }

    /**
     * 开启新一轮的分录批次，保留上一批次的非分录字段
     */
    private boolean addNewEntryBatch(ParsedRow row) {
        int currRowNum = row.getRowNum();

        // Flushes the finished batch as addNewBillData does but keeps dataIndex, so all pieces of
        // one bill carry the same index.
        JSONObject lastData = data;
        if (lastData != null) {
            if (errorData) {
                logger.fail().tick();
            } else {
                ImportBillData billData = new ImportBillData(data, startEntryRowNum, currRowNum - 1, entityMapping);
                billData.setDataIndex(dataIndex);
                billData.setStartRowIndex(startEntryRowNum - startRowNum);
                addBillData(billData);
            }
            errorData = false;
        }

        data = new JSONObject();
        if (lastData != null) {
            // The new batch keeps every non-array value of the previous one, which holds the
            // bill's own fields. JSONArray values, which hold entry rows, start empty.
            for (Map.Entry<String, Object> fieldItem : lastData.entrySet()) {
                if (!(fieldItem.getValue() instanceof JSONArray)) {
                    data.put(fieldItem.getKey(), fieldItem.getValue());
                }
            }
        }
        // startRowNum stays unchanged, so the next piece's offset is measured from the bill start;
        // for example, bill start 4 and batch start 5004 give an offset of 5000.
        startEntryRowNum = currRowNum;
        return true;
    }

    private void addBillData(ImportBillData billData) {
        try {
            // Waits up to ten minutes for room in the bounded queue. Any failure, interruption
            // included, is rethrown as KDBizException; an existing KDBizException keeps its
            // message, and anything else gets a generic one.
            if (!dataQueue.offer(billData, 10, TimeUnit.MINUTES)) {
                throw new KDBizException(ResManager.loadKDString("\u5f15\u5165\u6570\u636e\u7684\u7f13\u5b58\u6c60\u5f02\u5e38\u3002","BatchImportSheetHandler_1", BOS_IMPORT));
            }
        } catch (Throwable e) {
            throw new KDBizException(e instanceof KDBizException ? e.getMessage() : ResManager.loadKDString("\u89e3\u6790\u7ebf\u7a0b\u5f02\u5e38\u3002","BatchImportSheetHandler_2", BOS_IMPORT));
        }
        // Reports on the first queued bill, then each time the end row has advanced by
        // DEFAULT_BATCH_IMPORT_SIZE (1000) or more rows; for example, last 1004 and new end 2010
        // report, since 1006 >= 1000. The 0 passed as progress never lowers the stored value.
        if (lastStartRowNum == 0 || billData.getEndIndex() - lastStartRowNum >= ImportContext.DEFAULT_BATCH_IMPORT_SIZE) {
            ctx.feedbackProgress(0, logger, null);
            lastStartRowNum = billData.getEndIndex();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        setInterrupt(currentRow != null);
        if (currentRow != null) {
            int currRowNum = currentRow.getRowNum();
            ImportBillData lastBillData;
            // The last bill has no following row to trigger its flush, so it is flushed here. A
            // failed bill is still queued, as an empty object over the bill's full span with no
            // mapping.
            if (errorData) {
                logger.fail().tick();
                lastBillData = new ImportBillData(new JSONObject(), startRowNum, currRowNum);
            } else {
                lastBillData = new ImportBillData(data, startEntryRowNum, currRowNum, entityMapping);
            }
            lastBillData.setDataIndex(dataIndex);
            lastBillData.setStartRowIndex(startEntryRowNum - startRowNum);
            lastBillData.setEmptyRowNum(emptyRowsInBillData.getOrDefault(dataIndex, 0));
            addBillData(lastBillData);
        }
        ctx.setResolveComplete(url);
    }
}
