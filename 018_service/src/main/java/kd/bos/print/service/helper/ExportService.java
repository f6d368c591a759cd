/*
 * Turns one or more print jobs into a single PDF stream. Each job's template metadata is parsed
 * into a RuntimeModel, which carries the plug-in proxy, the data sources and the watermark. Models
 * without rich text are laid out on one shared NotePrinter and exported once. Models with rich
 * text go through HtmlPrintEngine. When both kinds exist, the two PDFs are merged. The constructor
 * must run before any export, because it fills the ExecuteContext and PrintContext that the print
 * core reads.
 */
package kd.bos.print.service.helper;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintContext;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.form2.ui.INotePrintHelper;
import kd.bos.print.core.ctrl.kdf.form2.ui.NotePrinter;
import kd.bos.print.core.ctrl.print.config.ui.PageSetupModel;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.RefParam;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.execute.HtmlPrintEngine;
import kd.bos.print.core.execute.PrintBrowser;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.core.service.PrtFont;
import kd.bos.print.core.utils.PDFUtils;
import kd.bos.print.service.provider.FontServiceProvider;
import kd.bos.print.service.provider.UserServiceProvider;
import kd.bos.print.service.transform.PrintMetadataReader;
import kd.bos.service.ServiceFactory;

public class ExportService {
    private static final Log log = LogFactory.getLog(ExportService.class);


    /**
     * Creates the NotePrinter lazily and reuses it, so every export from this instance draws on
     * the same underlying printer, which each export clears first.
     */
    protected NotePrinter getNotePrinter() {
        if (_notePrinter == null)
            _notePrinter = new NotePrinter();

        return _notePrinter;
    }


    /**
     * Holds the single printer for this service instance; only getNotePrinter creates it.
     */
    private NotePrinter _notePrinter;

    /**
     * Configures the shared execution context as a side effect, so an instance must be created
     * before export calls that depend on the language, fonts or user services.
     */
    public ExportService(String lang) {
        this.setContext(lang);
    }


    /**
     * 设置打印pdf 上下文
     */
    private void setContext(String lang) {
        PrintServiceProxy serviceProxy = new PrintServiceProxy();
        IFontService fontService = new FontServiceProvider();
        //默认字体 宋体
        fontService.setDefaultFont(new PrtFont("宋体", "SimSun", "simsun.ttc"));
        // The font and user providers are registered on a fresh proxy, which then replaces
        // whatever service proxy ExecuteContext held before.
        serviceProxy.register(fontService);
        serviceProxy.register(new UserServiceProvider());
        ExecuteContext executeContext = ExecuteContext.get();
        executeContext.setServiceProxy(serviceProxy);
        PrintContext.get().setLang(lang);
        executeContext.setLang(lang);
        // Caps output at 8000 pages and turns off the display of exceptions in the rendered output
        // for every later print on this context.
        executeContext.setPageLimit(8000);
        executeContext.setShowExp(false);
    }


    /**
     * Builds the runtime model for one job: it parses the template, tags the model with form,
     * primary key and PDF name, wires in plug-ins and injected data sources, and picks a
     * watermark.
     */
    private RuntimeModel loadR1Model(PrintJob job) {
        PrintMetadata metadata = job.getMetadata();
        IPrintDataProvider dataProvider = job.getDataProvider();
        PrintMetadataReader reader = new PrintMetadataReader();
        ReportModel rm = reader.parseModel(metadata);
        RuntimeModel runtimeModel = new RuntimeModel(rm);
        runtimeModel.setFormId(job.getFormId());
        runtimeModel.setPkId(job.getPkId());
        runtimeModel.setPdfName(metadata.getName().getLocaleValue());
        // 打印插件加载
        PrintPluginProxy proxy = buildPrintPluginProxy(job);
        // The same proxy, possibly null when the template declares no plug-ins, goes to the model,
        // the data provider and ExecuteContext. Plug-in events therefore reach the same instances
        // whether they are raised from data loading or from layout.
        runtimeModel.setPluginProxy(proxy);
        dataProvider.setPluginProxy(proxy);
        ExecuteContext.get().setPluginProxy(proxy);
        //存在数据源注入
        Map<String, PrtDataSource> dataSources = buildDataSource(job);
        //钩子注入
        runtimeModel.hookDataProvider(dataProvider, dataSources);

        //通过许可类型拿到水印信息
        ILicenseService licenseService = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        //获取水印
        String licenseType = licenseService.getLicenseType();
        WaterMark wm;
        // A non-blank license type always wins and produces a text watermark showing that type.
        // Only when it is blank is the form's cached watermark used.
        if (StringUtils.isNotBlank(licenseType)) {
            wm = new WaterMark();
            wm.setText(licenseType);
            wm.setTextType("1");
            wm.setType("1");
            wm.setPicture("");//此处可以设置图片
        } else {
            wm = WaterMarkCache.loadFromCache(job.getFormId());
        }
        runtimeModel.setWaterMark(wm);
        return runtimeModel;
    }

    /**
     * 构造打印插件动态代理
     */
    private PrintPluginProxy buildPrintPluginProxy(PrintJob job) {
        PrintMetadata metadata = job.getMetadata();
        String pluginstr = metadata.getPlugins();
        // Returning null here means "no plug-ins"; callers pass this null on as the proxy.
        if (StringUtils.isBlank(pluginstr)) {
            return null;
        }

        //获取插件信息
        List<Map<String, Object>> plugins = (List<Map<String, Object>>) SerializeUtils.fromJsonString(pluginstr, List.class);
        // The plug-in JSON is expected to be an array of objects; each map describes one plug-in.
        return new PrintPluginProxy(plugins);
    }

    /**
     * 根据元数据构造数据源
     *
     * @param job 打印任务
     * @return 处理后 数据源
     */
    private Map<String, PrtDataSource> buildDataSource(PrintJob job) {
        PrintMetadata metadata = job.getMetadata();
        String type = metadata.getType();
        String mainFormId = metadata.getFormId();
        //扫描控件对应数据源
        Map<String, PrtDataSource> dataSourceMap = scanField(metadata);
        Map<String, PrtDataSource> resultDsMap = new HashMap<>(16);
        // System templates get an empty map, so no scanned or main data source is injected into
        // the model for them.
        boolean isSysTpl = "PrintTplMetadata".equals(type);
        //系统模板
        if (isSysTpl) return resultDsMap;
        //主表数据源获取
        MainDataSource mainDataSource = (MainDataSource) dataSourceMap.remove(mainFormId);
        // The main source is removed from the scanned map so the loop below sees only child,
        // reference and special sources. If no control bound to it, one is created, and print type
        // "report" switches it to the grouped-query kind.
        if (mainDataSource == null) {
            DsType dsType = DsType.MAIN;
            //如果是 分组查询
            if ("report".equals(job.getPrintType())) {
                dsType = DsType.MAIN_REPORT;
            }
            mainDataSource = new MainDataSource(mainFormId, dsType, mainFormId);
        }
        //设置节点
        mainDataSource.setPageId(job.getPageId());
        //字段赋予 id
        mainDataSource.getQueryField().add("id");
        //设置过滤条件
        QFilter qFilter = new QFilter("id", "=", job.getPkId());
        // Restricts the main query to the single record of this job, and "id" was added to the
        // query fields above so the filter field is also fetched.
        mainDataSource.setQFilter(qFilter);
        //添加主数据源
        resultDsMap.put(mainFormId, mainDataSource);
        //关联数据源获取
        Map<String, Map> refMap = this.getRefMap(metadata);
        //获取所有子表
        for (Map.Entry<String, PrtDataSource> entry : dataSourceMap.entrySet()) {
            String key = entry.getKey();
            // Scan keys are "formId" or "formId.entityId", so arr[0] is always the owning form.
            // For example, "sal_order.billentry" yields "sal_order".
            String[] arr = key.split("\\.");
            String dsFormId = arr[0];
            PrtDataSource dataSource = entry.getValue();
            DsType dsType = dataSource.getDsType();
            //根据子表ID 获取引入参数
            Map map = refMap.get(dsFormId);
            if (map != null) {
                // A referenced form is set up only once, on whichever of its keys the HashMap
                // iteration reaches first. Both its head key and its entry keys can therefore
                // trigger setup, and the later ones reuse the stored RefDataSource.
                if (!resultDsMap.containsKey(dsFormId)) {
                    RefDataSource refDataSource = (RefDataSource) dataSourceMap.get(dsFormId);
                    if (refDataSource == null) {
                        refDataSource = new RefDataSource(dsFormId, dsFormId);
                    }
                    String unionField = (String) map.get("unionfield");
                    Map unionObj = SerializationUtils.fromJsonString(unionField, Map.class);
                    String mainUnionField = (String) unionObj.get("mainunionfield");
                    DynamicProperty property = mainDataSource.getMainEntityType().getProperty(mainUnionField);
                    // Base-data properties are joined by their id, so a main union field
                    // "customer" that is base data becomes "customer.id" and is added to the main
                    // query fields. The same rule applies to the reference side below.
                    if (property instanceof BasedataProp) {
                        //如果是基础资料补充字段
                        mainUnionField += ".id";
                    }
                    mainDataSource.getQueryField().add(mainUnionField);

                    String unionCp = (String) unionObj.get("combofield");

                    String refField = (String) unionObj.get("importunionfield");
                    property = refDataSource.getMainEntityType().getProperty(refField);
                    if (property instanceof BasedataProp) {
                        //如果是基础资料补充字段
                        refField += ".id";
                    }
                    // The join is described as the main field, the comparison operator from
                    // "combofield", and the field on the referenced form.
                    RefParam refParam = new RefParam(mainUnionField, unionCp, refField);
                    refDataSource.setRefParam(refParam);
                    //关联数据源补充条件
                    String filtercondition = (String) map.get("filtercondition");
                    if (StringUtils.isNotBlank(filtercondition)) {
                        FilterCondition filterCondition = SerializationUtils.fromJsonString(filtercondition, FilterCondition.class);
                        refDataSource.setFilterCondition(filterCondition);
                    }
                    mainDataSource.addRefDs(refDataSource);
                    resultDsMap.put(dsFormId, refDataSource);
                }
                // The referenced form's head key is fully handled by the RefDataSource above.
                // Entry keys of a referenced form fall through and are attached as children below.
                if (StringUtils.equals(key, dsFormId)) {
                    continue;
                }
            }
            // Custom and workflow sources receive the job's identity (form, pkId, node), and
            // workflow sources also receive its workflow parameters. They are then stored at the
            // top level under their full key rather than attached to a parent.
            if (dsType == DsType.CUSTOM) {
                CustomDataSource customDs = (CustomDataSource) dataSource;
                customDs.setFormId(job.getFormId());
                customDs.setPkId(job.getPkId());
                customDs.setPageId(job.getPageId());
                resultDsMap.put(key, dataSource);
            } else if (dsType == DsType.SYS) {
                resultDsMap.put(key, dataSource);
            } else if (dsType == DsType.APPROVELINE || dsType == DsType.APPROVEACTIVITY) {
                WorkflowDataSource workflowDataSource = (WorkflowDataSource) dataSource;
                workflowDataSource.setWorkFlowParams(job.getWorkFlowParams());
                workflowDataSource.setBusinessKey(job.getPkId() + "");
                resultDsMap.put(key, workflowDataSource);
            } else {
                //子数据源提取
                FormDataSource formDataSource = (FormDataSource) resultDsMap.get(dsFormId);
                // Any other source is treated as an entry of its owning form, which must already
                // be in resultDsMap as the main or a reference source. Its rows are then loaded
                // through that parent.
                formDataSource.addChildDs(dataSource);
            }
        }
        return resultDsMap;
    }

    /**
     * 引入数据源map
     */
    private Map<String, Map> getRefMap(PrintMetadata metadata) {
        // Indexes the template's reference-source JSON array by each item's "formId".
        // Collectors.toMap throws IllegalStateException if two items share a formId. A blank
        // setting yields an empty immutable map.
        Map<String, Map> refMap = null;
        String refDs = metadata.getRefDs();
        if (StringUtils.isNotBlank(refDs)) {
            List<Map> resList = (List) SerializationUtils.fromJsonString(refDs, List.class);
            refMap = resList.stream().collect(Collectors.toMap(item -> (String) item.get("formId"), item -> item));
        } else {
            refMap = Collections.EMPTY_MAP;
        }
        return refMap;
    }

    /**
     * 扫描控件
     *
     * @param metadata 打印模板元数据
     * @return 扫描结果约定  key 为 dsformid + .entityid
     */
    private Map<String, PrtDataSource> scanField(PrintMetadata metadata) {
        // Walks every control on every page and groups bound fields by data-source key. The first
        // control seen for a key decides that source's type; later controls with the same key only
        // add their bound field. Controls with a blank data source are ignored.
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        for (List<Control> page : metadata.getPages()) {
            for (Control control : page) {
                if (control instanceof BaseDsControl) {
                    BaseDsControl ctrl = (BaseDsControl) control;
                    String ds = ctrl.getDataSource();
                    String dsTypeStr = ctrl.getDsType();
                    if (StringUtils.isBlank(ds)) {
                        continue;
                    }
                    if (!dsMap.containsKey(ds)) {
                        DsType dsType = DsType.from(dsTypeStr);
                        PrtDataSource dataSource;
                        if (dsType == DsType.MAIN || dsType == DsType.MAIN_REPORT) {
                            dataSource = new MainDataSource(ds, dsType, ds);
                        } else if (dsType == DsType.REF) {
                            dataSource = new RefDataSource(ds, ds);
                        } else if (dsType == DsType.CUSTOM) {
                            dataSource = new CustomDataSource(ds);
                        } else if (dsType == DsType.SYS) {
                            dataSource = new PrtDataSource(ds, dsType);
                        } else if (dsType == DsType.APPROVEACTIVITY || dsType == DsType.APPROVELINE) {
                            dataSource = new WorkflowDataSource(ds, dsType, ds);
                        } else {
                            dataSource = new PrtDataSource(ds, dsType);
                        }
                        dataSource.addField(ctrl.getBindField());
                        dsMap.put(ds, dataSource);
                    } else {
                        PrtDataSource dataSource = dsMap.get(ds);
                        dataSource.addField(ctrl.getBindField());
                    }
                }
            }
        }
        return dsMap;
    }

    /**
     * Returns true on success and never returns false. Failures during rendering are logged and
     * rethrown as RuntimeException, while failures in model loading propagate unwrapped.
     */
    public boolean exportPdf(List<PrintJob> jobs, OutputStream outputStream) {
        List<RuntimeModel> runModelList = new ArrayList<>();
        List<RuntimeModel> richRunModelList = new ArrayList<>();
        String pdfName = null;
        //收集基础的打印元素和富文本的打印元素
        for (int i = 0; i < jobs.size(); i++) {
            // The PDF name comes from the first job only, even when several jobs are exported
            // together.
            RuntimeModel runtimeModel = loadR1Model(jobs.get(i));
            //获取pdf名字
            if (i == 0) {
                pdfName = runtimeModel.getPdfName();
            }
            // Jobs are split by whether their report model has rich text. Output order is
            // therefore all plain jobs, then all rich jobs: jobs [A rich, B plain, C rich] print
            // as B, A, C.
            if(runtimeModel.getReportModel().hasRichText()){
                richRunModelList.add(runtimeModel);
            }else{
                runModelList.add(runtimeModel);
            }
        }
        try {
            //基础打印和富文本打印同时存在则合并pdf
            if(!runModelList.isEmpty()&&!richRunModelList.isEmpty()){
                // Both renderers write to in-memory buffers so their bytes can be merged.
                // exportPdfToStream closes its target, which is harmless for a
                // ByteArrayOutputStream but would end a caller's stream.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                exportPdfToStream(runModelList, byteStream);
                HtmlPrintEngine htmlPrintEngine = new HtmlPrintEngine();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                htmlPrintEngine.execute(richRunModelList, baos);
                List<byte[]>  bytes=new ArrayList<>();
                bytes.add(byteStream.toByteArray());
                bytes.add(baos.toByteArray());
                PDFUtils.mergeMultiPdf(pdfName,bytes,outputStream);
            }else if(!runModelList.isEmpty()){
                exportPdfToStream(runModelList, outputStream);
            }else {
                HtmlPrintEngine htmlPrintEngine = new HtmlPrintEngine();
                htmlPrintEngine.execute(richRunModelList,outputStream);
            }
            return true;
        } catch (Exception e) {
            log.error("打印导出pdf失败", e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    /**
     * 准备跨页打印生成的数据清单
     *
     * @param jobs  打印模板信息集合
     * @return 始终为 null
     */

    @Deprecated
    protected StringBuilder prepareCrossPrint(List<PrintJob> jobs) {
        // Lays out each job on the shared printer with cross printing, a watermark and an optional
        // background image, but exports nothing.
        int len = jobs.size();
        getNotePrinter().getPrinter().clear();
        INotePrintHelper[] browsers = new INotePrintHelper[len];
        RuntimeModel[] model = new RuntimeModel[len];
        for (int i = 0; i < len; i++) {
            model[i] = loadR1Model(jobs.get(i));
            NotePrinter printer = getNotePrinter();
            browsers[i] = createPrintHelper(printer);
            browsers[i].setCrossPrint(true);
            IPrintJob printJob = browsers[i].createPrintJob(model[i]);
            getNotePrinter().getPrinter().setWaterMark(model[i].getWaterMark());
            R1PrintInfo riPrintInfo = model[i].getReportModel().getR1PrintInfo();
            String bgImageUrl = riPrintInfo.getBgImageUrl();
            if (riPrintInfo.isShowBgImage() && StringUtils.isNotBlank(bgImageUrl)) {
                byte[] imageByte = model[i].getImageByte(bgImageUrl);
                if (imageByte != null) {
                    Image image = ImageUtil.makeImage(imageByte);
                    PageSetupModel pageSetupModel = printJob.getConfig().getPageSetupModel();
                    pageSetupModel.setBackGroundFillMode((byte) 3);
                    pageSetupModel.setBackGround(image);
                }
            }
        }
        return null;
    }

    /**
     * Lays out every model on one shared printer so all pages end up in a single document, then
     * exports that document once. An empty or null list writes nothing and leaves the stream open.
     */
    private void exportPdfToStream(List<RuntimeModel> runModelList, OutputStream outputStream) {
        if (runModelList == null || runModelList.isEmpty()) {
            return;
        }
        // Clearing first drops pages left from an earlier export on this same instance.
        getNotePrinter().getPrinter().clear();
        INotePrintHelper[] browsers = new INotePrintHelper[runModelList.size()];
        for (int i = 0; i < runModelList.size(); i++) {
            RuntimeModel runtimeModel = runModelList.get(i);
            // the pages are laid out (and the widgets' plug-in events fired) now, with this model's plug-ins
            ExecuteContext.get().setPluginProxy(runtimeModel.getPluginProxy());
            NotePrinter printer = getNotePrinter();
            browsers[i] = this.createPrintHelper(printer);
            browsers[i].setCrossPrint(true);
            // Creating the print job adds this model's pages to the shared printer. The watermark
            // and background set next apply to the printer or job as it stands after this model.
            IPrintJob printJob = browsers[i].createPrintJob(runtimeModel);
            getNotePrinter().getPrinter().setWaterMark(runtimeModel.getWaterMark());
            R1PrintInfo riPrintInfo = runtimeModel.getReportModel().getR1PrintInfo();
            String bgImageUrl = riPrintInfo.getBgImageUrl();
            // A background image is used only if the template enables it, gives a non-blank URL,
            // and the model can resolve that URL to bytes.
            if (riPrintInfo.isShowBgImage() && StringUtils.isNotBlank(bgImageUrl)) {
                byte[] imageByte = runtimeModel.getImageByte(bgImageUrl);
                if (imageByte != null) {
                    Image image = ImageUtil.makeImage(imageByte);
                    PageSetupModel pageSetupModel = printJob.getConfig().getPageSetupModel();
                    pageSetupModel.setBackGroundFillMode((byte) 3);
                    pageSetupModel.setBackGround(image);
                }
            }
        }

        try {
            // The exported file takes the first model's PDF name.
            String name = (runModelList.get(0).getPdfName());
            getNotePrinter().getPrinter().getIOManager().exportToPdf(name, outputStream);
        } finally {
            // The target stream is always closed, even when export fails. A close error is only
            // logged, so it cannot hide the original exception.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Each helper is bound to the printer control of the given NotePrinter, so pages created
     * through any helper land in that printer.
     */
    private INotePrintHelper createPrintHelper(NotePrinter notePrinter) {
        INotePrintHelper helper = new PrintBrowser();
        helper.setCrossPrint(true);
        helper.setPrinterCtrl(notePrinter.getPrinter());
        return helper;
    }
}
