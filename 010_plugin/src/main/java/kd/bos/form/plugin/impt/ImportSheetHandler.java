/*
 * Turns the rows of an Excel sheet into import bills and hands them over a bounded queue to the
 * importing thread. Row 0 must carry "caption # key", where the key matches the configured entity
 * type. The field-name row (row 2) decides between the new and old template layout, and the column
 * mapping is built from row 3 or row 2. Each later row with non-empty header fields starts a new
 * bill; other rows add entry data to the current one. A bill is queued when the next one starts
 * and at endDocument. data, startRowNum and errorData carry bill state from one handleRow call to
 * the next.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.xml.sax.SAXException;

public class ImportSheetHandler extends SheetHandler {
    private static Log log = LogFactory.getLog(ExcelReader.class);
    private static final String BOS_IMPORT = "bos-import";

    private ImportConfig conf;
    private String url;
    /**
     * Read by the importing side; a full queue makes addBillData wait up to 30 minutes.
     */
    private LinkedBlockingQueue<ImportBillData> dataQueue;
    private Map<Integer, String> nameRow;
    private ImportEntityMapping entityMapping;
    private boolean isNewFormat = true;
    private boolean hasErrorCol;
    private int startRowNum = 0;// 当前单据的起始行号
    private int lastStartRowNum = 0;// 最后一行计数，用于批量控制反馈频率
    /**
     * Set when any row of the current bill failed to map. That bill is counted as failed and is
     * not queued with its data.
     */
    private boolean errorData = false;
    private JSONObject data;
    private ParsedRow currentRow;

    public ParsedRow getCurrentRow() {
	return this.currentRow;
    }

    public void setCurrentRow(ParsedRow currentRow) {
	this.currentRow = currentRow;
    }

    public ImportSheetHandler(final ImportConfig conf, String path,
	    LinkedBlockingQueue<ImportBillData> linkedBlockingQueue) {
	this.conf = conf;
	this.url = path;
	this.dataQueue = linkedBlockingQueue;
    }

    @Override
    public void handleRow(ParsedRow row) {
	this.currentRow = row;
	int currRowNum = row.getRowNum();
	// The logger's row index follows every row, so later messages can refer to the current row.
	this.conf.getUrlLoggers().get(this.url).setRowIndex(currRowNum);
	if (currRowNum == 0) {
	    this.conf.getUrlLoggers().get(this.url).setLastRowIndex(this.getRowCount());
	    if (row.isEmpty()) {
		log.error(
			this.conf.getPageId() + "...莫名其妙读到的数据为空...先跳过");
		return;
	    }
	    String entityName = row.get(0);
	    if (StringUtils.isEmpty(entityName)) {
		// 2 3行含错误行的情况，模板中的错误列时系统自动增加的。
		entityName = row.get(1);
		this.hasErrorCol = true;
	    }
	    // Example: "Caption # billkey" passes only when "billkey" equals the entity type name,
	    // ignoring case. On a mismatch, a bill is still queued and the url marked complete before
	    // the exception, so the importing side is not left waiting.
	    if (entityName == null || !entityName.contains(" # ")
		    || !this.conf.getEntityType().getName()
			    .equalsIgnoreCase(entityName.split(" # ", -1)[1])) {
		this.addBillData(new ImportBillData(this.data, this.startRowNum, currRowNum));
		this.conf.setComplete(this.url);
		throw new KDBizException(ResManager.loadKDString("数据模板与单据不匹配，引入失败！数据：",
			"ImportSheetHandler_0", BOS_IMPORT) + entityName);
	    }
	}
	// 第3行为字段名称行，据此判断模板格式
	if (currRowNum == 2) {
	    this.nameRow = row.getData();
	    // Old-format field-name cells contain " # "; new-format ones do not.
	    this.isNewFormat = !this.nameRow.get(this.hasErrorCol ? 1 : 0).contains(" # ");
	    this.conf.setNewFormat(this.isNewFormat);
	}

	if (currRowNum >= 2) {
	    if (this.isNewFormat) {
		this.buildBill(row);
	    } else {
		this.buildBillOld(row);
	    }
	}
    }

    private void buildBill(ParsedRow row) {
	this.currentRow = row;
	int currRowNum = row.getRowNum();
	if (currRowNum == 3) {// 第4行
	    // The new layout needs both the name row and this fourth row to build the mapping.
	    this.entityMapping = ImportEntityMapping.create(this.conf.getEntityType(), this.nameRow, row.getData());
	} else if (currRowNum > 3) {// 数据行
	    // 分录行为空、数据行不为空即新的数据，但第一条除外
	    if (!this.entityMapping.isEntityEmpty(row.getData())) {
		// The previous bill ends on the row before this one. If it had errors it is ticked as
		// failed and dropped.
		if (this.data != null) {
		    if (this.errorData) {
			// 错误，不加入引入数据包
			this.conf.getUrlLoggers().get(this.url).fail().tick();
		    } else {
			this.addBillData(
				new ImportBillData(this.data, this.startRowNum, currRowNum - 1, this.entityMapping));
		    }
		    this.errorData = false;
		}
		// 每次才解析第一条待引入数据
		log.info(this.conf.getPageId() + "...引入解析Excel的第一条数据：" + JSON.toJSONString(row.getData()));
		this.data = new JSONObject();
		this.startRowNum = currRowNum;
		this.errorData = false;
	    }
	    // Before the first bill starts, data is null and the row is pushed into a throwaway
	    // object.
	    List<String> errMsg = this.entityMapping.push(row, this.data != null ? this.data : new JSONObject());
	    if (!errMsg.isEmpty()) {
		if (!this.errorData) {
		}
		// Once set, the flag stays until the next bill starts, so one bad entry row drops the
		// whole bill.
		this.errorData = true;
		this.conf.getUrlLoggers().get(this.url).log(currRowNum, String.join("；", errMsg) + "；");
	    }
	}
    }

    private void buildBillOld(ParsedRow row) {
	this.currentRow = row;
	int currRowNum = row.getRowNum();
	if (currRowNum == 2) {// 第三行
	    // Same as buildBill, except the mapping comes from the name row alone and data starts at
	    // row 3.
	    this.entityMapping = ImportEntityMapping.create(this.conf.getEntityType(), this.nameRow);
	} else if (currRowNum > 2) {// 数据行
	    // 分录行为空、数据行不为空即新的数据，但第一条除外
	    if (!this.entityMapping.isEntityEmpty(row.getData())) {
		if (this.data != null) {
		    if (this.errorData) {
			// 错误，不加入引入数据包
			this.conf.getUrlLoggers().get(this.url).fail().tick();
		    } else {
			this.addBillData(
				new ImportBillData(this.data, this.startRowNum, currRowNum - 1, this.entityMapping));
		    }
		    this.errorData = false;
		}
		// 每次才解析第一条待引入数据
		log.info(this.conf.getPageId() + "...引入解析Excel的第一条数据：" + JSON.toJSONString(row.getData()));
		this.data = new JSONObject();
		this.startRowNum = currRowNum;
		this.errorData = false;
	    }
	    List<String> errMsg = this.entityMapping.push(row, this.data != null ? this.data : new JSONObject());
	    if (!errMsg.isEmpty()) {
		if (!this.errorData) {
		}
		this.errorData = true;
		this.conf.getUrlLoggers().get(this.url).log(currRowNum, String.join("；", errMsg) + "；");
	    }
	}
    }

    private void addBillData(ImportBillData billData) {
	try {
	    // Only non-empty bills get null placeholders for their absent columns.
	    if (!billData.isEmpty()) {
		this.fillBlankValues(this.entityMapping, billData.getData());
	    }
	    // A full queue blocks for up to 30 minutes. A timeout or interruption becomes a
	    // KDBizException, and non-business errors are replaced by a generic message.
	    if (!this.dataQueue.offer(billData, 30, TimeUnit.MINUTES)) {
		throw new KDBizException(
			ResManager.loadKDString("引入数据的缓存池异常。", "ImportSheetHandler_1", BOS_IMPORT));
	    }
	} catch (Throwable e) {
	    log.error("解析线程异常。", e);
	    throw new KDBizException(e instanceof KDBizException ? e.getMessage()
		    : ResManager.loadKDString("解析线程异常。", "ImportSheetHandler_2", BOS_IMPORT));
	}
	// 每隔500行反馈一次，控制反馈甚至计数的频率，避免过多的线程竞争；不用计数器，避免数据量过多溢出的风险。
	if (this.lastStartRowNum == 0 || (billData.getEndIndex() - this.lastStartRowNum) >= 500) {
	    this.conf.feedbackProgress(0, this.conf.getUrlLoggers().get(this.url), null);
	    this.lastStartRowNum = billData.getEndIndex();
	}
    }

    /**
     * Recursively adds a null value for each mapped column the data lacks, entry rows included.
     * checkValues then skips those keys.
     */
    private void fillBlankValues(ImportEntityMapping mapping, JSONObject data) {
	if (data != null) {
	    for (String key : mapping.getCols().keySet()) {
		if (!data.containsKey(key)) {
		    data.put(key, null);
		}
	    }
	    for (Map.Entry<String, ImportEntityMapping> subMapping : mapping.getEntries().entrySet()) {
		JSONArray rows = data.getJSONArray(subMapping.getKey());
		if (rows != null && !rows.isEmpty()) {
		    int size = rows.size();
		    for (int i = 0; i < size; i++) {
			this.fillBlankValues(subMapping.getValue(), rows.getJSONObject(i));
		    }
		}
	    }
	}
    }

    @Override
    public void endDocument() throws SAXException {
	this.setInterrupt(null != this.currentRow);
	if (null != this.currentRow) {
	    int currRowNum = this.currentRow.getRowNum();

	    // 补充提交最后一张单据
	    ImportBillData lastBillData;
	    // A last bill with errors is ticked as failed and queued with an empty object, so its row
	    // range still reaches the queue without its data.
	    if (this.errorData) {
		this.conf.getUrlLoggers().get(this.url).fail().tick();
		lastBillData = new ImportBillData(new JSONObject(), this.startRowNum, currRowNum, this.entityMapping);
	    } else {
		lastBillData = new ImportBillData(this.data, this.startRowNum, currRowNum, this.entityMapping);
	    }
	    this.addBillData(lastBillData);
	    // complete once the last bill is queued: the import side stops at a complete, empty queue
	    this.conf.setComplete(this.url);
	    log.info(this.conf.getPageId() + "...doAfterAllAnalysed..." + this.errorData + "..." + currRowNum);
	}
    }
}
