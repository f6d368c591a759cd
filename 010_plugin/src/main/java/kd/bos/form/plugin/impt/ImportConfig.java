/*
 * Holds the settings and shared state of one import run, read from the custom parameters of the
 * form that started it. The constructor registers a logger and a bounded queue under the given
 * url, creates an optional import plugin, and resolves the main entity type from the plugin or,
 * failing that, from metadata. feedbackProgress merges logger counts into a JSON object kept in
 * the view's page cache. completeUrls records which urls are done.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;

/*
 *
 * 导入辅助类
 *
 */
public class ImportConfig  implements Serializable {

    private static final long serialVersionUID = 1L;

    private static Log log = LogFactory.getLog(ImportConfig.class);
    // 是否为新格式模板
    private boolean isNewFormatType = true;

    public ImportConfig(IFormView view, ImportContext ctx){
        this(view, ctx.getLogId());
    }
    /**
     * Instance field initializers run before this body even though most fields are declared
     * further down, so option, urlLoggers, dataQueues and importPlugins are already usable here.
     */
    public ImportConfig(IFormView view, Object logId){
        super();
        this.view=view;
        this.logId = logId;
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        appId = (String) params.get("ServiceAppId");
        checkRightAppId = (String) params.get("CheckRightAppId");
        String billFormId = (String) params.get("BillFormId");
        opSave = (String) params.get("OpSave");
        // The Type parameter is stored as importtype. KeyFields is added only when it is not
        // blank, while ExtendData is always put, even when null.
        option.put("importtype", params.get("Type"));
        String keyfds = (String) params.get("KeyFields");
        if(StringUtils.isNotBlank(keyfds)){
        	option.put("KeyFields", keyfds);
        }
        option.put("ExtendData", params.get("ExtendData"));
        String url = (String) params.get("Url");
        urlLoggers.put(url, new ImportLogger(url));
        // Queue capacity is three times BATCH_IMPORT_SIZE, that is 1500 bill data items.
        dataQueues.put(url, new LinkedBlockingQueue<ImportBillData>(BATCH_IMPORT_SIZE * 3));

        String pluginName = (String) params.get("ImportPlugin");
        if (StringUtils.isNotBlank(pluginName)) {
            try {
                IImportPlugin plugin = (IImportPlugin)TypesContainer.createInstance(pluginName);
                // The plugin gets a copy of the parameters plus this config under ImportConf, so
                // it can call setEntityType during init. The plugin is asked for the entity type
                // only if it did not set one.
                Map<String, Object> importParams = new HashMap<String, Object>(params);
                importParams.put("ImportConf", this);
                plugin.init(importParams);

                if (entityType == null) {
                    entityType = plugin.getImportMainEntityType(billFormId);
                }
                importPlugins.add(plugin);
            } catch (KDBizException e) {
                log.error(e);
                throw new KDBizException(e, new ErrorCode("", String.format(ResManager.loadKDString("\u5f15\u5165\u63d2\u4ef6%s\u65e0\u6cd5\u5b9e\u4f8b\u5316\uff1a%s", "ImportConfig_0", "bos-import"), pluginName, e.getMessage())));

            } catch (Throwable e) {
                log.error(e);
                throw new KDBizException(e, new ErrorCode("", String.format(ResManager.loadKDString("\u5f15\u5165\u63d2\u4ef6%s\u65e0\u6cd5\u5b9e\u4f8b\u5316\uff1a%s", "ImportConfig_0", "bos-import"), pluginName, ResManager.loadKDString("\u8be6\u60c5\u8bf7\u67e5\u65e5\u5fd7\u5206\u6790", "ImportConfig_1", "bos-import"))));
            }
        }

        // Metadata lookup by BillFormId is the fallback when there is no plugin or the plugin gave
        // no entity type.
        if (entityType == null) {
            entityType = MetadataServiceHelper.getDataEntityType(billFormId);
        }
    }


    public static final int BATCH_IMPORT_SIZE = 500;
	private IFormView view;
	private Object logId;
	private Map<String, LinkedBlockingQueue<ImportBillData>> dataQueues = new HashMap<String, LinkedBlockingQueue<ImportBillData>>();

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    private String pageId;

    /**
     * 流程中的按钮标识
     */
    public String getOpSave() {
        return opSave;
    }

    public void setOpSave(String opSave) {
        this.opSave = opSave;
    }

    private String opSave;

    public JSONObject getOption() {
        // Hands out a clone, so changing the returned object leaves this config's options
        // unchanged.
        return option != null ? option.clone() : null;
    }

    public void setOption(JSONObject option) {
        this.option = option;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Map<String, ImportLogger> getUrlLoggers() {
        return urlLoggers;
    }

    public void setUrlLoggers(Map<String, ImportLogger> urlLoggers) {
        this.urlLoggers = urlLoggers;
    }

    public List<IImportPlugin> getImportPlugins() {
        return importPlugins;
    }

    public void setImportPlugins(List<IImportPlugin> importPlugins) {
        this.importPlugins = importPlugins;
    }

    public Map<String, LinkedBlockingQueue<ImportBillData>> getDataQueues() {
        return dataQueues;
    }

    public void setDataQueues(
            Map<String, LinkedBlockingQueue<ImportBillData>> dataQueues) {
        this.dataQueues = dataQueues;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    private JSONObject option = new JSONObject();
	private String appId;
    /**
     * 权限校验appId
     */
    private String checkRightAppId;
    private Map<String, ImportLogger> urlLoggers=new HashMap<String, ImportLogger>();
	private MainEntityType entityType;
	private List<IImportPlugin> importPlugins = new ArrayList<IImportPlugin>();

	private Set<String> completeUrls = new HashSet<String>();

    /**
     * Keyed by url as recorded by setComplete. Blank urls are never recorded, so they always test
     * false.
     */
    public boolean isComplete(String key){
	    return completeUrls.contains(key);
    }

	public void setComplete(String url) {
	    if (StringUtils.isNotBlank(url)) {
	        completeUrls.add(url);
        }
    }


    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public Object getLogId() {
        return logId;
    }

    public void setLogId(Object logId) {
        this.logId = logId;
    }

    public static final String ImportCacheKey = "Cached_Import_Logger";
    /**
     * Read-modify-write of the cached JSON under ImportCacheKey. It is synchronized so concurrent
     * calls on this instance do not lose each other's updates. Progress only rises: a stored 60
     * stays when 40 arrives.
     */
    public synchronized void feedbackProgress(int progress, ImportLogger logger, String errMsg) {
        IPageCache cache = view.getService(IPageCache.class);
        String cachedLogStr = cache.get(ImportCacheKey);
        JSONObject map = StringUtils.isNotBlank(cachedLogStr) ? JSON.parseObject(cachedLogStr) : new JSONObject();
        if (progress > map.getIntValue("progress")) {
            map.put("progress", progress);
        }
        if (logger != null) {

            // Header rows are left out of the row counts, 4 in the new layout and 3 in the old;
            // for example, in the new layout rowIndex 10 gives curRowNum 7.
            int headRowCount = isNewFormatType ? 4 : 3;
            map.put("curRowNum", logger.getRowIndex() + 1 - headRowCount);
            map.put("totalRowNum", logger.getLastRowIndex() - headRowCount);
            map.put("total", logger.getTotal());
            // Succeeded is the size of the logger's delRows list. err is written only for a
            // non-blank message, so otherwise any earlier error stays in the cache.
            map.put("succeed", logger.getDelRows().size());
            map.put("failed", logger.getFailed());
        }
        if (StringUtils.isNotBlank(errMsg)) {
            map.put("err", errMsg);
        }
        cachedLogStr = JSON.toJSONString(map);
        log.info(ImportCacheKey+"---->"+cachedLogStr);
        cache.put(ImportCacheKey, cachedLogStr);
        cache.saveChanges();
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /**
     * Defaults to true, so feedback subtracts 4 header rows until setNewFormat changes it.
     */
    public boolean isNewFormat() {
        return isNewFormatType;
    }
    public void setNewFormat(boolean newFormat) {
        isNewFormatType = newFormat;
    }
}
