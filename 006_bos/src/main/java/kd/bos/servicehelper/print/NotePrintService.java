/*
 * Renders print templates against bill data into PDF or Excel bytes, and turns those bytes into
 * temporary download URLs or cloud print tasks. Templates come through tryGetPrintMeta, which
 * caches them in this object, and createDataProvider pairs a template with a form's entity type to
 * build a query or report data provider. createCross and createSinglePdf pass templates and
 * providers to ExportService, which writes into an in-memory stream; createTmpFontFiles runs
 * before each render to copy fonts into the font directory. The bytes then become temp-file URLs,
 * or, in createPrintJob, an uploaded file plus one bos_printtask record for each printer and
 * template group.
 */
package kd.bos.servicehelper.print;

import com.dornemex.bos.ctrl.helper.ExportService;
import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;
import com.dornemex.bos.ctrl.swing.KDFont;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.print.validation.FieldScanner;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.print.dataprovider.QueryDataProvider;
import kd.bos.servicehelper.print.dataprovider.ReportDataProvider;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.bos.url.UrlService;

public class NotePrintService {

    private static Log log = LogFactory.getLog(NotePrintService.class);
    public static final String CLASS_NAME = "className";
    /**
     * Both spellings are needed: createPrintJob reads the temp cache result under CONFIG_KEY and
     * falls back to CONFIGKEY when that is blank, and CONFIGKEY is also the field name written on
     * the print task record.
     */
    public static final String CONFIG_KEY = "configKey";
    public static final String CONFIGKEY = "configkey";

    /**
     * Template metadata keyed by template id and held per instance, so a new NotePrintService
     * reads templates again; entries are never removed, so this object keeps the version it read
     * first.
     */
    private Map<String, PrintMetadata> metaMap = new HashMap<>();
    
    private static DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * Expects a non-empty job list, since the first job alone supplies the page, form and app ids
     * for the file record; sample jobs leave formId and appId null, and appId also stays null when
     * the page has no view in the current session.
     */
    public String createPdfUrl(LocaleString pdfName, List<PrintJob> jobs) {
        PrintJob printJob = jobs.get(0);
        String pageId = printJob.getPageId();
        String formId = null,appId = null;
        if(!printJob.isSample()){
            formId = printJob.getFormId();
            IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
            if(view != null){
                appId = view.getFormShowParameter().getAppId();
            }
        }
        // Every job in the list is rendered into one combined PDF.
        byte[] pdfByte = createCrossPdf(jobs);
        return PrintFileUtil.byteToTempUrl(pdfName.getLocaleValue() + ".pdf",appId,formId,pdfByte);
    }
    
    /**
     * 根据文件名生成下载路径
     * @param pdfName 文件名
     * @param pdfByte 文件数据
     * @return
     */
    public String createPdfUrl(LocaleString pdfName,byte[] pdfByte) {
        // Null or empty bytes skip the caching and return this empty string.
        String downloadUrl = "";
        if(pdfByte != null && pdfByte.length > 0) {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The temp cache returns a map whose "id" and configKey entries become the two query
            // parameters of the URL built below.
            Map<String, String> cp =  cache.save(pdfName.getLocaleValue() + ".pdf", pdfByte, 300000);
            
            DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache();
            // The current user's id is stored under a key built from the temp file id, with 7200
            // as the lifetime argument.
            distributeCache.put("PrintCheckId:" + cp.get("id"), RequestContext.get().getUserId(), 7200);
            
            String url = String.format("tempfile/print.do?configKey=%s&id=%s", cp.get(CONFIG_KEY),
                    cp.get("id"));
            String fullPath =  RequestContext.get().getClientFullContextPath();
            // When the request has no client context path, the tenant's domain URL is used as the
            // base instead.
            if(fullPath == null){
                fullPath = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
            }

            // A base that already ends in '/' is joined directly; otherwise a '/' is inserted, so
            // both cases give base/tempfile/print.do?....
            if(fullPath.endsWith("/")){
                downloadUrl = fullPath + url;
            }else{
                downloadUrl = fullPath + "/" + url;
            }
        }
        return downloadUrl;

    }


    public String createXlsUrl(List<PrintJob> jobs) {
        return createXlsUrl(jobs, null);
    }

    /**
     * Despite the variable name, the bytes are a spreadsheet: printType "1" makes createCross call
     * exportXls with para, and the file name is the first job's name plus ".xlsx".
     */
    public String createXlsUrl(List<PrintJob> jobs, Map<String, Object> para) {
        byte[] pdfByte = createCross(jobs, "1", para);
        PrintJob firstJob = jobs.get(0);
        String formId = null,appId = null;
        if(!firstJob.isSample()){
            formId = firstJob.getFormId();
            IFormView view = SessionManager.getCurrent().getViewNoPlugin(firstJob.getPageId());
            if(view != null){
                appId = view.getFormShowParameter().getAppId();
            }
        }
        return PrintFileUtil.byteToTempUrl(firstJob.getName() + ".xlsx",appId,formId,pdfByte);
    }
    /**
     * 按标准格式打印
     * @param pageId
     * @param formId
     * @param templateId
     * @param pkIds
     * @return
     */
    private List<BufferedImage> exportToJpg(String pageId, String formId, String templateId, List<Object> pkIds) {
        // Uses the same lookup as tryGetPrintMeta: a cached template is reused, otherwise it is
        // read and stored in metaMap.
        PrintMetadata meta = metaMap.get(templateId);
        if (null == meta) {
            meta = (PrintMetadata)MetadataDao.readMeta(templateId, MetaCategory.Form);
            metaMap.put(templateId, meta);
        }
        IPrintDataProvider dataProvider = createDataProvider(pageId, formId, meta, pkIds);
        ExportService expSrv = new ExportService();
        // the default font and the tenant's fonts in the font folder before rendering
        createTmpFontFiles();
        return expSrv.exportJpg(meta, dataProvider);
    }
    /**
     * A null printType sends createCross down its PDF branch.
     */
    public byte[] createCrossPdf(List<PrintJob> jobs) {
        return createCross(jobs, null);
    }

    private byte[] createCross(List<PrintJob> jobs, String printType) {
        return createCross(jobs, printType, null);
    }
    /*
     * 1，循环元信息列表，元信息缓存池
     * 2，根据表单id循环加载格式的id和表单模型类型
     * 3, 根据模型类型判断数据形式加载各个单据
     * 4，返回数据
     */
    private byte[] createCross(List<PrintJob> jobs, String printType, Map<String, Object> para) {
        // metas and providers are kept in step: the template at index i renders the provider at
        // index i, which is why the per-bill branch adds the template again for each extra bill.
        List<PrintMetadata> metas = new ArrayList<>(jobs.size());
        List<IPrintDataProvider> providers = new ArrayList<>(jobs.size());
        Iterator<PrintJob> it = jobs.iterator();
        while(it.hasNext()) {
            PrintJob pj = it.next();
            String tplId = pj.getTemplateId().toString();
            String formId = pj.getFormId(), pageId = pj.getPageId();
            PrintMetadata meta = tryGetPrintMeta(tplId);
            metas.add(meta);
            // A job may arrive with its own data provider; in that case only the template's
            // plugins and the workflow parameters are attached to it below.
            IPrintDataProvider dataProvider = pj.getDataProvider();
            if (null == dataProvider) {
                // The tenant-specific property "<tenantId>_bos.print.batch" takes precedence; the
                // global "bos.print.batch" is read only when the tenant one is blank.
                String batchPrintProp = System.getProperty(RequestContext.get().getTenantId() + "_bos.print.batch");
                if (StringUtils.isBlank(batchPrintProp)) {
                    batchPrintProp = System.getProperty("bos.print.batch");
                }
                // Only a value that trims to "false", in any case, switches to one provider per
                // bill; a blank value or anything else keeps batch mode, which builds a single
                // provider for all bills of the job.
                if (!StringUtils.isBlank(batchPrintProp) && "false".equalsIgnoreCase(batchPrintProp.trim())) {// 强制打印配置为关闭闭时，此时开启循环遍历单据单个处理
                    if (pj.getBillIds() != null && !pj.getBillIds().isEmpty()) {
                        for (int i = 0; i < pj.getBillIds().size(); i++) {
                            Object p = pj.getBillIds().get(i);
                            // The first bill's template was already added before the branch; for
                            // example, a job with 3 bill ids ends with 3 template entries and 3
                            // providers.
                            if (i > 0) {
                                metas.add(meta);
                            }
                            dataProvider = createDataProvider(pageId, formId, meta, Collections.singletonList(p));
                            dataProvider.setWorkFlowParams(pj.getWorkFlowParams());
                            providers.add(dataProvider);
                        }
                        continue;
                    }
                    // A job without a bill id list is printed from its single bill id.
                    dataProvider = createDataProvider(pageId, formId, meta, Collections.singletonList(pj.getBillId()));
                    dataProvider.setWorkFlowParams(pj.getWorkFlowParams());
                    providers.add(dataProvider);
                    continue;
                }
                // Batch mode hands the whole id list to one provider, so these bills share one
                // template entry.
                if (pj.getBillIds() != null && !pj.getBillIds().isEmpty()) {
                    dataProvider = createDataProvider(pageId, formId, meta, pj.getBillIds());
                } else {
                    dataProvider = createDataProvider(pageId, formId, meta, Collections.singletonList(pj.getBillId()));
                }
                dataProvider.setWorkFlowParams(pj.getWorkFlowParams());
                providers.add(dataProvider);
            } else {
                // Builds the plugin list the same way createDataProvider does, but sets a proxy on
                // the supplied provider only when at least one plugin is enabled; otherwise its
                // existing proxy is left as it is.
                List<Map<String, Object>> pluginMap = new ArrayList<>();
                for(Plugin p : meta.getRootAp().getPlugins()) {
                    if(p.isEnabled()) {
                        Map<String, Object> mp = new HashMap<>(1);
                        mp.put("type", p.getType());
                        mp.put(CLASS_NAME, p.getClassName());
                        pluginMap.add(mp);
                    }
                }
                PrintServicePluginProxy proxy = null;
                if(!pluginMap.isEmpty()) {
                    //初始化插件
                    proxy = new PrintServicePluginProxy(pluginMap);
                    dataProvider.setPlunginProxy(proxy);
                }
                dataProvider.setWorkFlowParams(pj.getWorkFlowParams());
                providers.add(dataProvider);
            }

        }
        // The exporter writes into this in-memory buffer, and its contents are returned once the
        // export call finishes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        ExportService expSrv = new ExportService();
        // the default font and the tenant's fonts in the font folder before rendering
        createTmpFontFiles();
        // Only printType "1" produces a spreadsheet and passes para; null or any other value
        // produces a PDF and ignores para.
        if ("1".equals(printType)){
            expSrv.setPara(para);
            expSrv.exportXls(metas, providers, ps);
        }else{
            expSrv.exportPdf(metas, providers, ps);
        }

        return baos.toByteArray();
    }
    /**
     * 打印单据
     * @param pageId
     * @param formId
     * @param templateId
     * @param pkId
     * @return
     */
    public byte[]  createSinglePdf(String pageId, String formId, String templateId, Object pkId) {
        // An empty pkId leaves the key list null, so the provider is built without bill keys.
        PrintMetadata meta = tryGetPrintMeta(templateId);
        List<Object> pks = null;
        if (!ObjectUtils.isEmpty(pkId)) {
            pks = Collections.singletonList(pkId);
        }
        IPrintDataProvider dataProvider = createDataProvider(pageId, formId, meta, pks);
        return createSinglePdf(templateId, dataProvider);
    }

    /**
     * Same as the overload above, plus the workflow parameters set on the provider before
     * rendering.
     */
    public byte[]  createSinglePdf(String pageId, String formId, String templateId, Object pkId, Map<String, Object> workFlowParams) {
        PrintMetadata meta = tryGetPrintMeta(templateId);
        List<Object> pks = null;
        if (!ObjectUtils.isEmpty(pkId)) {
            pks = Collections.singletonList(pkId);
        }
        IPrintDataProvider dataProvider = createDataProvider(pageId, formId, meta, pks);
        dataProvider.setWorkFlowParams(workFlowParams);
        return createSinglePdf(templateId, dataProvider);
    }


    /**
     * Any template already read by the calling overload comes back from metaMap instead of being
     * read again.
     */
    public byte[]  createSinglePdf(String templateId, IPrintDataProvider dataProvider) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        PrintMetadata meta = tryGetPrintMeta(templateId);
        ExportService expSrv = new ExportService();
        // the default font and the tenant's fonts in the font folder before rendering
        createTmpFontFiles();
        expSrv.exportPdf(meta, dataProvider,ps);
        return baos.toByteArray();
    }

    /* 根据funcId及billId获取uri*/
    public String createPdfUrl(String pageId, String formId, String templateId, Object billPkId,
                               Map<String, List<String>> entryFilterExp) {
        // The page must have a view in the current session, because its app id is read from that
        // view without a fallback.
        PrintMetadata meta = tryGetPrintMeta(templateId);
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
        String appId = view.getFormShowParameter().getAppId();
        List<Object> pks = null;

        if (!ObjectUtils.isEmpty(billPkId)) {
            pks = Collections.singletonList(billPkId);
        }
        IPrintDataProvider dataProvider = createDataProvider(pageId, formId, meta, pks);
        // The per-entry filter expressions are handed to the provider before it is rendered.
        dataProvider.setFilterExps(entryFilterExp);
        byte[] pdfByte = createSinglePdf(templateId, dataProvider);
        // The download file is named after the template's localized name.
        return PrintFileUtil.byteToTempUrl(meta.getName().getLocaleValue() + ".pdf",appId,formId,pdfByte);
    }


    /* 根据funcId及billId获取pdf字节码数组*/
    public byte[] createPdfBytes(String pageId, String formId, String templateId, Object billPkId,
                                 Map<String, List<String>> entryFilterExp) {
        // Same rendering as createPdfUrl with filters, but returns the bytes and does not need a
        // session view.
        PrintMetadata meta = tryGetPrintMeta(templateId);
        List<Object> pks = null;
        if (!ObjectUtils.isEmpty(billPkId)) {
            pks = Collections.singletonList(billPkId);
        }
        IPrintDataProvider dataProvider = createDataProvider(pageId, formId, meta, pks);
        dataProvider.setFilterExps(entryFilterExp);
        return createSinglePdf(templateId, dataProvider);
    }

    /**
     * 创建打印任务到打印服务器
     * @param pdfName 打印文件名
     * @param jobs 打印任务列表
     * @return 始终返回true
     */
    public boolean createPrintJob(LocaleString pdfName,List<PrintJob> jobs) {
        // Jobs are split first by printer and then by template, and each group becomes one PDF,
        // one temp cache entry, one uploaded file and one print task; for example, two jobs for
        // printer 1 and one for printer 2, all on the same template, give two tasks.
        // Collectors.groupingBy throws NullPointerException for a job with a null printer id.
        boolean isSuccess = true;
        //根据打印机分组
        Map<Object,List<PrintJob>> groupByPrinterMap = jobs.stream().collect(Collectors.groupingBy(PrintJob::getPrinterId));
        for (Map.Entry<Object,List<PrintJob>> entry : groupByPrinterMap.entrySet()) {
            Object printerId = entry.getKey();
            List<PrintJob> printerJobs = entry.getValue();
            //根据单据模板分组
            Map<Object,List<PrintJob>> grouByTplMap = printerJobs.stream().collect(Collectors.groupingBy(PrintJob::getTemplateId));

            for (Map.Entry<Object,List<PrintJob>> entry2 : grouByTplMap.entrySet()) {
                List<PrintJob> pjGroupByTpl = entry2.getValue();
                //生成pdf流
                byte[] pdfByte = createCrossPdf(pjGroupByTpl);
                if(pdfByte != null && pdfByte.length > 0) {
                    //生成缓存数据
                    TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();

                    // The current millisecond time becomes the job name when no name is given.
                    String timeStamp = String.valueOf(System.currentTimeMillis());
                    LocaleString name = pdfName;
                    if (pdfName == null) {
                        name = new LocaleString(timeStamp);
                    }

                    Map<String, String> mp =  cache.save(name.toString() + ".pdf", pdfByte, 600000);
                    // Some cache results carry the key under the lowercase name, so that spelling
                    // is tried when the camel-case one is blank.
                    String configKey = mp.get(CONFIG_KEY);
                    if(StringUtils.isBlank(configKey)){
                        configKey = mp.get(CONFIGKEY);
                    }
                    String cacheId = mp.get("id");
                    InputStream input = new ByteArrayInputStream(pdfByte);
                    FileService service = FileServiceFactory.getAttachmentFileService();
                    // Files are stored under a per-account folder with a random UUID file name, so
                    // uploads from different groups do not overwrite each other.
                    String path = "/public/printtempfiles/" + RequestContext.get().getAccountId() + "/Files/";
                    String fileName = UUID.randomUUID().toString() + ".pdf";
                    String fileUrl = service.upload(new FileItem(fileName, path + fileName , input));
                    this.createPrintJob(configKey,cacheId,fileUrl,name,printerId);
                }
            }
        }
        return isSuccess;
    }
    /**
     * Defaults the print type to "pdf".
     */
    public boolean createPrintJob(String configKey,String cacheId, String filepath,LocaleString jobName,Object printerId) {
        return createPrintJob(configKey,  cacheId, filepath,jobName,printerId,"pdf");

    }
    public boolean createPrintJob(String configKey,String cacheId, String filepath,LocaleString jobName,Object printerId,String printType) {
        // Defaults the request date to the current time, which is then used for both the create
        // and modify times.
        return createPrintJob(configKey,  cacheId, filepath,jobName,printerId,printType,  new Date());

    }

    public boolean createPrintJob(String configKey,String cacheId, String filepath,LocaleString jobName,Object printerId,String printType,Date reqDate) {
        boolean isSuccess = false;
        // Returns false straight away only when the config key, cache id and file path are all
        // empty; one non-empty value is enough to go on.
        if (StringUtils.isEmpty(configKey) && StringUtils.isEmpty(cacheId) && StringUtils.isEmpty(filepath)) {
            return isSuccess;
        }
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("id", "=", printerId);
        // The printer record is loaded by id through the cache; a missing record leaves the
        // address blank and the service null, which ends the method below with false.
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("bos_cloudprinter", filters);
        String printerAddress = "";
        if(obj != null && obj.get("printeraddress") != null) {
            printerAddress = obj.get("printeraddress").toString();
        }
        DynamicObject serviceObj = null == obj ? null : (DynamicObject)obj.get("serviceid");
        if (null == serviceObj) {
            log.error("创建打印任务失败:打印服务为空");
            return isSuccess;
        }

        // A print task is saved only when the printer has both a service and a non-blank address;
        // each missing piece is logged and gives false.
        if(StringUtils.isNotBlank(printerAddress)) {
            Object serviceId = serviceObj.getPkValue();
            ORM orm = ORM.create();
            DynamicObject dynamicObject = orm.newDynamicObject("bos_printtask");

            // The task links the printer record, its address and service, and the cache entry and
            // uploaded file path that carry the content to print.
            dynamicObject.set("id", orm.genLongId("bos_printtask"));
            dynamicObject.set("name", jobName);
            dynamicObject.set("number", UUID.randomUUID());
            dynamicObject.set("accountid", String.valueOf(RequestContext.get().getAccountId()));
            dynamicObject.set("serviceId",serviceId);
            dynamicObject.set("bsdprinter", obj);
            dynamicObject.set("printeraddress", printerAddress);
            dynamicObject.set(CONFIGKEY, configKey);
            dynamicObject.set("cacheid", cacheId);
            dynamicObject.set("printstatus", '1');
            dynamicObject.set("filepath", filepath);
            dynamicObject.set("modifytime", reqDate);
            dynamicObject.set("createtime", reqDate);
            dynamicObject.set("enable", '1');
            dynamicObject.set("printtype", printType);
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtimestamp", System.currentTimeMillis());

            // Success means the save returned a non-empty result; an empty result is logged and
            // returns false.
            Object[] insertObj = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            if(!ObjectUtils.isEmpty(insertObj)) {
                isSuccess = true;
            } else {
                log.error("创建打印任务失败。");
            }
        } else {
            log.error("创建打印任务失败, 打印机地址为空。");
        }

        return isSuccess;
    }
    /**
     * Reads the form's metadata by number to learn its model type, and loads its runtime entity
     * type, which the chosen provider uses to load data.
     */
    public  static IPrintDataProvider createDataProvider(String pageId, String formId, PrintMetadata printMeta, List<Object> pkids) {
    	
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readMeta(id, MetaCategory.Form);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        IPrintDataProvider provider = null;
        List<Map<String, Object>> pluginMap = new ArrayList<>();
        for (Plugin p : printMeta.getRootAp().getPlugins()) {
            if (p.isEnabled()) {
                Map<String, Object> mp = new HashMap<>(1);
                mp.put("type", p.getType());
                mp.put(CLASS_NAME, p.getClassName());
                pluginMap.add(mp);
            }
        }
        PrintServicePluginProxy proxy = null;
        Map<String, Set<String>> customFields = null;
        // With at least one enabled template plugin, a plugin proxy is created and the template is
        // scanned for custom fields; with none, both stay null and the provider gets neither.
        if(!pluginMap.isEmpty()) {
            //初始化插件
            proxy = new PrintServicePluginProxy(pluginMap);
            //扫描自定义属性, 使dam取到自定义属性
            FieldScanner fieldScanner = new FieldScanner(printMeta);
            customFields = fieldScanner.scanCustomFields();
        }
        //合并print的DynamicObjectType与实体的，解决mutianey跨DAS打印问题。JAVA虚拟机只会装在实体实际属于的DAS中的实体。
        Map<String, DynamicObjectType> dtMaps = printMeta.getDynamicObjectTypes();
      //克隆一份，避免dtMaps和cloneNewType共享元数据，把DAS赋值带给打印元数据。
        MainEntityType cloneNewType = entityType;
        // The merged types come from a clone of the entity type; if cloning fails, the error is
        // logged and the original type is merged instead.
        try {
        	cloneNewType = (MainEntityType) entityType.clone();
        } catch (CloneNotSupportedException e) {
        	log.error("【打印】克隆失败：" + e);
         }
        dtMaps.putAll(cloneNewType.getAllEntities());
        
        String modelType = formMeta.getModelType();
        // The model type is compared without regard to case; report forms get a ReportDataProvider
        // without bill keys, and every other model type gets a QueryDataProvider limited to pkids.
        if ("ReportFormModel".equalsIgnoreCase(modelType)) {
            provider = new ReportDataProvider(pageId, entityType, customFields, proxy, dtMaps);//暂未提供获取脚本插件
        } else {
            provider = new QueryDataProvider(pageId, entityType, customFields, proxy, dtMaps);//暂未提供获取脚本插件
            provider.setPkIds(pkids);
        }
        provider.setModelType(modelType);
        // The template's inteFormat is a JSON object whose "id" entry must be a numeric string; it
        // becomes the provider's format id, and a template without inteFormat gets 0.
        String inteValue = printMeta.getRootAp().getInteFormat();
        Long pkid = 0L;
        if (inteValue != null) {
            Map<String, Object> inteFormat = SerializationUtils.fromJsonString(inteValue, Map.class);
            pkid = Long.valueOf((String)inteFormat.get("id"));
            provider.setInteFormatId(pkid);
        } else {
            provider.setInteFormatId(pkid);
        }
        return provider;
    }
    //按模板id缓存打印元数据
    private  PrintMetadata tryGetPrintMeta(String templateId) {
        // A null read result is stored too, but because get then returns null, the next call reads
        // the template again.
        PrintMetadata meta = metaMap.get(templateId);
        if (null == meta) {
            meta = (PrintMetadata)MetadataDao.readMeta(templateId, MetaCategory.Form);
            metaMap.put(templateId, meta);
        }
        return meta;
    }

    /**
     * Works in two stages: first the simsun.ttc font from the classpath, then each font attached
     * to the tenant's font records; both copy a file into the font directory only when no file of
     * that name is there yet.
     */
    private void createTmpFontFiles(){
        //检查字体目录中是否有simsun字体
        String tempFontDir = KDFont.getFontFilesDir();
        String simsunName = "simsun.ttc";
        String simsunFullPath = tempFontDir + File.separatorChar + simsunName;
        File simsunFile = new File(simsunFullPath);
        if(!simsunFile.exists()){
            log.info("打印 ：没有宋体, 将宋体文件放入字体目录");
            //引用jar包中的字体
            try (InputStream ios = KDFont.class.getClassLoader().getResourceAsStream(simsunName)) {
                // A failed createNewFile is only logged; the output stream is still opened and
                // writes the file.
                if(!simsunFile.createNewFile()){
                    log.error("创建失败");
                }
                try (FileOutputStream fos = new FileOutputStream(simsunFile)) {
                    byte[] bytes = new byte[1024];
                    int index = 0;
                    while ((index = ios.read(bytes)) != -1) {
                        fos.write(bytes, 0, index);
                        fos.flush();
                    }
                    ios.close();
                }

                log.info("打印： 已成功将宋体写入字体目录 :" + simsunFile.getPath());
            } catch (Exception e) {
                // Any failure while copying the bundled font is logged and does not stop the
                // tenant font stage.
                log.error(e);
            }
        }

        //检查字体库附件文件，所有可用字体从附件获取
        QFilter[] filters = new QFilter[1];
        // Font records are filtered by the current tenant, and their keys are used as ids to find
        // attachments whose bill type is bos_fontmanagement.
        filters[0] = new QFilter("tenantid", "=", (Object) RequestContext.get().getTenantId());
        Map<Object, DynamicObject> fonts = BusinessDataServiceHelper.loadFromCache("bos_fontmanagement", filters);
        if(!fonts.isEmpty()){
            List<String> interIds = fonts.keySet().stream().map(o -> o.toString()).collect(Collectors.toList());
            QFilter[] attachmentFilters = new QFilter[2];
            attachmentFilters[0] = new QFilter("FInterID", "in", interIds);
            attachmentFilters[1] = new QFilter("FBillType", "=", "bos_fontmanagement");
            Map<Object, DynamicObject> dynColl = BusinessDataServiceHelper.loadFromCache("bos_attachment", attachmentFilters);
            for(Map.Entry<Object, DynamicObject> attachmentEntry : dynColl.entrySet()){
                DynamicObject attachmentObj = attachmentEntry.getValue();
                // Attachments without a name or a file id are skipped.
                if(attachmentObj != null && attachmentObj.get("FAttachmentName")  != null && attachmentObj.get("FFileId") != null ){
                    // getName keeps only the last path part of the attachment name, so the font is
                    // written straight into the font directory.
                    String name = new File(attachmentObj.get("FAttachmentName").toString()).getName();
                    String tempJARFontPath = tempFontDir + File.separatorChar + name;
                    File tempFontFile = new File(tempJARFontPath);
                    // Fonts are matched by file name only, so an existing file with that name is
                    // never downloaded again.
                    if(!tempFontFile.exists()){
                        String path = attachmentObj.get("FFileId").toString();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The whole font is downloaded into memory and then copied to the file in
                        // 1024-byte chunks.
                        FileServiceFactory.getAttachmentFileService().download(path,bos,"");
                        InputStream ios = new ByteArrayInputStream(bos.toByteArray());
                        try {
                            if(!tempFontFile.createNewFile()){
                                log.error("创建失败");
                            }
                            try (FileOutputStream fos = new FileOutputStream(tempFontFile)) {
                                byte[] bytes = new byte[1024];
                                int index = 0;
                                while ((index = ios.read(bytes)) != -1) {
                                    fos.write(bytes, 0, index);
                                    fos.flush();
                                }
                            }
                            log.info("打印 ： 已成功将" + name + "写入字体目录 :" + tempJARFontPath);
                        } catch (IOException e) {
                            // A write failure is logged for that font, and the loop goes on to the
                            // next attachment.
                            log.error("打印 ：将" + name + "写入字体目录失败:" + e.getMessage());
                        }
                    }
                }
            }

        }
    }

}
