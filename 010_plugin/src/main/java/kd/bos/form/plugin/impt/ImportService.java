/*
 * Starts an import for a page. It reads the import options from the form's show parameters, builds
 * an ImportContext, and submits two tasks to a shared thread pool: one that parses the file
 * ("resolveExcel") and one that imports the parsed data ("importData"). The pool is built once at
 * class load. Its upper size comes from the system property bos.importing.thread.max, which
 * defaults to 12.
 */
package kd.bos.form.plugin.impt;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.IImportDataPlugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class ImportService {

    private static Log log = LogFactory.getLog(ImportService.class);

    private static final String BTN_OK = "btnok";
    private static final String SUCCESSPANEL = "successpanel";
    private static final String FAILPANEL = "failpanel";
    private static final String BTNCLOSE = "buttonap";
    private static final String SUSPENDPANEL = "suspendpanel";
    private static final String BILLFORMID = "BillFormId";
    public static final Integer THREAD_COUNT;

    static {
        Integer threadmax = 12;
        try {
            // A non-numeric property value logs a warning and keeps 12.
            threadmax = Integer.valueOf(System.getProperty("bos.importing.thread.max", "12"));
        } catch (NumberFormatException e) {
            log.error("--警告：MC参数bos.importing.thread.max配置错误，请联系运维检查！");
        }
        THREAD_COUNT = threadmax;
        threadPool = ThreadPools.newCachedThreadPool("ImportServiceThreadPool", 2, THREAD_COUNT);
    }

    /**
     * The declaration has no initializer, so the value assigned in the static block above is kept.
     */
    protected static ThreadPool threadPool;
    
    /**
     *并行方式处理导入任务。
     *1.resolveExcel线程按指定的数据批次逐行解析导入文件，以每组份数据为单位写入缓存队列；
     *2.importData线程从缓存队列取数据进行解析，并调用保存规则批量保存；
     *3.同时在导入数据包数达到批次条数时，将导入进度，包括日志，通过主线程句柄上报给客户端。
    */
    public void startImport(String pageId, String logId) {
        SessionManager sm = SessionManager.getCurrent();
        sm.setRequestThread(true);
        IFormView formView = sm.getView(pageId);

        // Hides the result panels and buttons while the import runs.
        formView.setVisible(false, new String[]{FAILPANEL, SUCCESSPANEL, BTNCLOSE, BTN_OK, SUSPENDPANEL});
        FormShowParameter params = formView.getFormShowParameter();
        String appid = (String) params.getCustomParam("ServiceAppId");
        String checkRightAppId = (String) params.getCustomParam("CheckRightAppId");
        String billFormId = (String) params.getCustomParam(BILLFORMID);
        String listName = (String) params.getCustomParam("ListName");
        String pluginName = (String) params.getCustomParam("ImportPlugin");
        String url = (String) params.getCustomParam("Url");
        String opSaveKey = (String) params.getCustomParam("OpSave");
        String importType = (String) params.getCustomParam("Type");
        String keyfields = (String) params.getCustomParam("KeyFields");
        // Boolean.valueOf(String) gives false for null or anything other than "true" in any case,
        // so absent options are off.
        Boolean overrideEntry = Boolean.valueOf((String) params.getCustomParam("OverrideEntry"));
        Boolean setNULL = Boolean.valueOf((String) params.getCustomParam("SetNULL"));
        Boolean forUpdateMultiLangFields = Boolean.valueOf((String) params.getCustomParam("ForUpdateMultiLangFields"));
        RequestContext rc = RequestContext.get();

        ImportContext ctx = new ImportContext(formView, logId, appid, checkRightAppId, listName, billFormId, opSaveKey, url)
                .addOption("importtype", importType)
                .addOption("KeyFields", keyfields)
                .addOption("ForUpdateMultiLangFields", forUpdateMultiLangFields)
                .addOption("OverrideEntry", overrideEntry)
                .addOption("SetNULL", setNULL);
        // 多语字段更新不使用插件
        IImportDataPlugin plugin = !forUpdateMultiLangFields && StringUtils.isNotBlank(pluginName) ? (IImportDataPlugin) TypesContainer.createInstance(pluginName) : new BatchImportPlugin();
        if(plugin instanceof BatchImportPlugin) {
            // The same instance is submitted twice, matching the two step names given to
            // setContext. The captured RequestContext goes with it to the pool threads.
            BatchImportPlugin batchPlugin = ((BatchImportPlugin)plugin).setContext(rc, ctx, Arrays.asList(new String[]{"resolveExcel","importData"}));
            threadPool.submit(batchPlugin);
            threadPool.submit(batchPlugin);
        } else {
            // Any other plugin path shares one ImportConfig between two ImportDataTask instances,
            // one per step name.
            ImportConfig conf = new ImportConfig(formView, ctx); // 配置实例
            threadPool.submit(new ImportDataTask(rc, conf, "resolveExcel"));
            threadPool.submit(new ImportDataTask(rc, conf, "importData"));
        }
    }

}
