/*
 * Shared state for one import: BatchImportSheetHandler takes its url's queue and logger from here,
 * reads the entry batching settings, and records the sheet layout and the completion of its url.
 * The constructors register exactly one url, with a logger and a queue of 3000 items.
 * feedbackProgress writes counts into a JSON object in the view's page cache, under the same key
 * ImportConfig uses. The layout flag decides how many header rows are subtracted from the row
 * numbers.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class ImportContext {

    private static final String IMPORTCACHEKEY = "Cached_Import_Logger";
    public static final int DEFAULT_BATCH_IMPORT_SIZE = 1000;
    public static final String PROGRESS = "progress";
    private IFormView view;
    private Object logId;
    private String appid;

    private String checkRightAppId;

    private String listName;
    private String billFormId;
    private Map<String, LinkedBlockingQueue<ImportBillData>> dataQueues = new HashMap<>(1);
    /**
     * Insertion-ordered, so getAllUrls lists urls in registration order. This map also decides
     * which urls setResolveComplete accepts.
     */
    private Map<String, ImportLogger> importLoggers = new LinkedHashMap<>(1);
    private Set<String> completeUrls = new HashSet<>(1);
    private JSONObject option = new JSONObject();

    /**
     * 保存操作标识
     */
    private String opSaveKey;

    // 是否为新格式模板
    private boolean isNewFormatType = true;

    // 是否分录分批
    private boolean batchByEntry = false;
    // 分批的必要行数
    private int batchEntryRowSize = 5000;

    @Deprecated
    public ImportContext(IFormView view, Object logId, String appid, String listName, String billFormId, String opSaveKey, String url) {
        super();
        this.view = view;
        this.logId = logId;
        this.appid = appid;
        this.listName = listName;
        this.billFormId = billFormId;
        this.opSaveKey = opSaveKey;
        importLoggers.put(url, new ImportLogger(url));
        dataQueues.put(url, new LinkedBlockingQueue<>(3000));
    }
    public ImportContext(IFormView view, Object logId, String appid, String checkRightAppId, String listName, String billFormId, String opSaveKey, String url) {
        this(view,logId,appid,listName,billFormId,opSaveKey,url);
        this.checkRightAppId = checkRightAppId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public Set<String> getAllUrls() {
        return importLoggers.keySet();
    }

    public ImportLogger getLogger(String url) {
        return importLoggers.get(url);
    }

    public void addBillData(String url, ImportBillData importBillData) {
        // add on a full LinkedBlockingQueue throws IllegalStateException instead of waiting,
        // unlike the timed offer used by BatchImportSheetHandler.
        getDataQueue(url).add(importBillData);
    }

    public boolean isResolveComplete(String key){
        return completeUrls.contains(key);
    }

    public void setResolveComplete(String url) {
        // Only a url registered in the constructor can be marked complete; any other url is
        // ignored.
        if (importLoggers.containsKey(url)) {
            this.completeUrls.add(url);
        }
    }

    public LinkedBlockingQueue<ImportBillData> getDataQueue(String url) {
        return dataQueues.get(url);
    }

    public ImportContext addOption(String key, Object val) {
	    option.put(key, val);
	    return this;
    }

    public Map<String, Object> getOption() {
        // Returns a clone, so changes to the returned map stay out of the stored options.
        return option != null ? (Map<String, Object>) option.clone() : null;
    }

    public synchronized void feedbackProgress(int progress, ImportLogger logger, String errMsg) {
        IPageCache cache = view.getService(IPageCache.class);
        String cachedLogStr = cache.get(IMPORTCACHEKEY);
        JSONObject map = StringUtils.isNotBlank(cachedLogStr) ? JSON.parseObject(cachedLogStr) : new JSONObject();
        // Progress only rises: with 60 stored, a call with 0 or 40 keeps 60.
        if (progress > map.getIntValue(PROGRESS)) {
            map.put(PROGRESS, progress);
        }
        if (logger != null) {

            // Same layout-dependent header offset as ImportConfig; for example, in the old layout
            // a lastRowIndex of 103 gives a totalRowNum of 100.
            int headRowCount = isNewFormatType ? 4 : 3;
            map.put("curRowNum", logger.getRowIndex() + 1 - headRowCount);
            map.put("totalRowNum", logger.getLastRowIndex() - headRowCount);
            map.put("total", logger.getTotal());
            map.put("succeed", logger.getDelRows().size());
            map.put("failed", logger.getFailed());
        }
        if (StringUtils.isNotBlank(errMsg)) {
            map.put("err", errMsg);
        }
        cachedLogStr = JSON.toJSONString(map);
        cache.put(IMPORTCACHEKEY, cachedLogStr);
        cache.saveChanges();
    }

    /**
     * For callers that know the totals directly. succeed is derived: total 120 and fail 5 store
     * 115. Row numbers and err are left as cached.
     */
    public synchronized void feedbackProgress(int progress, int total, int fail) {
        IPageCache cache = view.getService(IPageCache.class);
        String cachedLogStr = cache.get(IMPORTCACHEKEY);
        JSONObject map = StringUtils.isNotBlank(cachedLogStr) ? JSON.parseObject(cachedLogStr) : new JSONObject();
        if (progress > map.getIntValue(PROGRESS)) {
            map.put(PROGRESS, progress);
        }
        map.put("total", total);
        map.put("succeed", total - fail);
        map.put("failed", fail);

        cachedLogStr = JSON.toJSONString(map);
        cache.put(IMPORTCACHEKEY, cachedLogStr);
        cache.saveChanges();
    }

    public Object getUrlLoggers() {
		return importLoggers;
	}

	public Object getLogId() {
		return logId;
	}

	public String getOpSaveKey() {
		return opSaveKey;
	}

	public String getAppId() {
		return appid;
	}

	public String getListName() {
		return listName;
	}

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public boolean isNewFormat() {
        return isNewFormatType;
    }

    public void setNewFormat(boolean newFormat) {
        isNewFormatType = newFormat;
    }

    /**
     * Off by default. When on, BatchImportSheetHandler splits a bill once the rows counted from
     * the start of its current entry batch reach getBatchEntryRowSize, 5000 unless set.
     */
    public boolean isBatchByEntry() {
        return batchByEntry;
    }

    public void setBatchByEntry(boolean batchByEntry) {
        this.batchByEntry = batchByEntry;
    }

    public int getBatchEntryRowSize() {
        return batchEntryRowSize;
    }

    public void setBatchEntryRowSize(int batchEntryRowSize) {
        this.batchEntryRowSize = batchEntryRowSize;
    }
}
