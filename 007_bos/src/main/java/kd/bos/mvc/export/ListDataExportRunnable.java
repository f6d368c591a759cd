/*
 * Runs a list export as a background task. It loads the selected records in batches by primary
 * key, lets the list view's plugins adjust each query and its results, and writes the rows into a
 * spreadsheet through ListDataExporter. When attachments are found, it packs the sheet and those
 * attachments into a zip. run takes the parameters from ExportDataContext, builds the file name,
 * writer format and select fields, then hands them to exportDatas. Progress and failure go into
 * the list page's cache under the log id, the export log is updated at start, end and on error,
 * and the user is sent a message with the download link.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.data.ExportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.export.ExportWriterFormat;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 列表数据异步导出实现类
 */
public class ListDataExportRunnable implements Runnable {

    private static Log log = LogFactory.getLog(ListDataExportRunnable.class);
    /**
     * Resource project name passed to each localized text lookup in this class.
     */
    private final static String BOS_EXPORT = "bos-export";
    // 导出需要用到的相关参数容器
    private ExportDataContext ctx;

    /**
     * 构造函数。
     *
     * @param billList       列表表单
     * @param mainEntityType 列表主体实体元数据
     * @param allPkIds       全部要导出的数据主键集合
     * @param orderby        导出顺序
     * @param formats        导出格式
     * @param fileName       导出文件名称
     * @param fillParent     子单据体合并单元格
     * @param logId          导出日志主键
     */
    @Deprecated
    public ListDataExportRunnable(
            BillList billList,
            BillEntityType mainEntityType,
            List<Object> allPkIds,
            String orderby,
            List<ExportWriterFormat> formats,
            String fileName,
            boolean fillParent,
            Object logId) {

        // Wraps the separate arguments into a new ExportDataContext so that this constructor ends
        // in the context-based one.
        this((new ExportDataContext()).setLogId(logId)
                .setFileName(fileName)
                .setBillList(billList)
                .setMainEntityType(mainEntityType)
                .setAllPkIds(allPkIds)
                .setOrderby(orderby)
                .setFormats(formats)
                .setFillParent(fillParent));
    }

    /**
     * 构造函数。
     *
     * @param billList       列表表单
     * @param mainEntityType 列表主体实体元数据
     * @param allPkIds       全部要导出的数据主键集合
     * @param orderby        导出顺序
     * @param fillParent     子单据体合并单元格
     * @param logId          导出日志主键
     * @param templateId     导出模板ID
     */
    @Deprecated
    public ListDataExportRunnable(
            BillList billList,
            BillEntityType mainEntityType,
            List<Object> allPkIds,
            String orderby,
            boolean fillParent,
            Object logId,
            long templateId) {

        // Delegates with null formats and file name. run builds its own file name and reads
        // formats from metadata by template id, so it reads neither null. The template id is set
        // afterwards because the delegated constructor has no parameter for it.
        this(billList, mainEntityType, allPkIds, orderby, null, null, fillParent, logId);
        ctx.setTemplateId(templateId);
    }

    public ListDataExportRunnable(ExportDataContext expCtx) {
        this.ctx = expCtx;
    }


    /**
     * 执行导出
     */
    public void run() {
        BillList billList = ctx.getBillList();
        BillEntityType mainEntityType = ctx.getMainEntityType();
        List<Object> allPkIds = ctx.getAllPkIds();
        String orderby = ctx.getOrderby();
        boolean fillParent = ctx.isFillParent();
        Object logId = ctx.getLogId();
        long templateId = ctx.getTemplateId();
        String pageId = ctx.getListPageId();
        // Cache of the list page that started the export. It holds the progress count or the error
        // marker keyed by the log id, plus the running flag that the finally block removes.
        PageCache listCache = new PageCache(pageId);
        try {
            // 创建导出文件名称
            String fileName = genListDataExportFileName(billList, LocalDate.now(), templateId);
            // 开始导出时更新导出日志，预估导出条数！
            ExportLogHelper.create(logId, ctx.getMainEntityDisplayName(), allPkIds.size(), ctx.getExptType());

            log.info("----开始执行数据引出----");
            MetadataService metaService = ServiceFactory.getService(MetadataService.class);

            // The writer format is fetched from metadata by entity name and template id. Only the
            // first format drives the select fields and row writing, while the whole list goes to
            // the exporter.
            String formatJson = metaService.getExportWriter(mainEntityType.getName(), templateId, null, null);
            List<ExportWriterFormat> formats = JSONObject.parseArray(formatJson, ExportWriterFormat.class);
            ExportWriterFormat format = formats.get(0);
            ListDataExporter exporter = new ListDataExporter("sheet1", formats, fillParent);
            log.info("----开始执行数据引出----生成表头完成");
            String selectFields = buildSelectFields(mainEntityType, format);
            exportDatas(mainEntityType, format, exporter,
                    listCache, allPkIds, selectFields,
                    orderby, pageId,
                    fileName, logId, fillParent);
        } catch (Throwable e) {
            // On any failure the progress entry is replaced by the text error. A KDBizException
            // message is written to the export log as it is; any other failure gets a generic
            // localized text there, with details only in the application log.
            log.error(e);
            listCache.put(logId.toString(), "error");
            ExportLogHelper.logAll(logId, null, e instanceof KDBizException ? e.getMessage()
                    : ResManager.loadKDString("引出失败，请查日志分析", "ListDataExportRunnable_0", BOS_EXPORT));
        } finally {
            // 释放运行状态，允许其他引出任务进行。
            listCache.remove("CacheKey_LIST_EXPORT_RUNNING");
        }
    }

    /**
     * Exports in batches: the first holds at most 10 ids and each later one at most 500. Clearing
     * a subList view removes those ids from allPkIds itself, so the next subList(0, ...) starts at
     * the first unexported id and the loop ends when the list is empty. For 1234 ids the batches
     * are 10, 500, 500 and 224.
     */
    private void exportDatas(BillEntityType mainEntityType, ExportWriterFormat format, ListDataExporter exporter,
                             PageCache listCache, List<Object> allPkIds, String selectFields, String orderby,
                             String pageId, String fileName, Object logId, boolean fillParent) throws Throwable {
        IFormView view = SessionManager.getCurrent().getView(pageId);
        ListViewPluginProxy proxy = getListViewPluginProxy(view);
        ExportFileEvent exportEvt = new ExportFileEvent(view, mainEntityType, fileName);
        // The before-export-file event may change the file name; rows are written with the name
        // read back from the event.
        if (proxy != null)
            proxy.fireBeforeExportFile(exportEvt);
        List<List<Map<String, Object>>> attachArr = new ArrayList<>();
        List<Object> subPkIds = allPkIds.subList(0, Math.min(allPkIds.size(), 10));
        // Data rows start at index 1 when fillParent is set and at 4 (below the title row 3)
        // otherwise. The same value is the baseline for the flush check.
        int rowIndex = fillParent ? 1 : 4;
        // rowFlush keeps the starting row and is never moved, so the flush check compares all rows
        // written so far against it.
        int rowFlush = rowIndex;
        boolean firstBatch = true;
        int complete = 0;
        List<DynamicObject> allListValue = new LinkedList<>();
        while (!subPkIds.isEmpty()) {
            log.info("----开始执行数据引出----准备一个批次的数据，size=" + subPkIds.size());
            QFilter[] filters = new QFilter[]{new QFilter(mainEntityType.getPrimaryKey().getName(), "in", subPkIds)};
            // Plugins may replace fields, order and filters. The replaced values stay in the local
            // variables, so they also apply to every later batch.
            if (proxy != null) {
                BeforeQueryOfExportEvent e = new BeforeQueryOfExportEvent(view, selectFields, orderby, filters);
                proxy.fireBeforeQueryOfExport(e);
                selectFields = e.getSelectFields();
                orderby = e.getOrderBys();
                filters = e.getFilters();
            }

            DynamicObject[] arr = BusinessDataServiceHelper.load(mainEntityType.getName(), selectFields, filters, orderby);
            {
                // 查询之后分段交给插件处理
                allListValue.clear();
                // Loaded rows go to the after-query plugins in slices of at most 1000, e.g. 2300
                // rows become slices 0-1000, 1000-2000 and 2000-2300. What the plugins return
                // replaces the loaded array, so they can add or drop rows.
                if (proxy != null) {
                    int fromIndex = 0;
                    while (fromIndex < arr.length) {
                        int toIndex = fromIndex + 1000 < arr.length ? (fromIndex + 1000) : arr.length;
                        DynamicObject[] subArray = Arrays.copyOfRange(arr, fromIndex, toIndex);
                        fromIndex = toIndex;
                        AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(view, subArray);
                        proxy.fireAfterQueryOfExport(e);
                        allListValue.addAll(Arrays.asList(e.getQueryValues()));
                    }
                    arr = allListValue.toArray(new DynamicObject[0]);
                }
            }
            // JSON is built after the plugins ran and keeps the order of arr, so index i in both
            // refers to the same record.
            String json = SerializationUtils.toJsonString(arr);
            JSONArray jsonArr = JSONArray.parseArray(json);

            if (arr.length > 0) {
                log.info("----开始执行数据引出----开始处理一个批次的数据：" + arr.length);
                // The entity type of the first row is used for the whole batch. The main org is
                // read per row, and a null entry stands for no main org property.
                BillEntityType entityType = (BillEntityType) arr[0].getDataEntityType();
                List<DynamicObject> lstMainOrg = new ArrayList<>(10);
                List<Object> pkIds = new ArrayList<>(10);
                for (DynamicObject obj : arr) {
                    pkIds.add(obj.getPkValue());
                    MainOrgProp mainOrgProp = entityType.getMainOrgProperty();
                    lstMainOrg.add(mainOrgProp == null ? null : (DynamicObject) mainOrgProp.getValueFast(obj));
                }

                // 20个以内，排除掉没有附件的单据，避免下载无用的附件
                if (attachArr.isEmpty() && subPkIds.size() <= 20) {
                    // Attachments are gathered only while none have been found yet and the current
                    // batch has at most 20 ids, which the first batch of up to 10 always meets.
                    // Ids without attachments are dropped before the per-record lookup.
                    Set<Object> attachPkIds = AttachmentServiceHelper.filterExistAttachmentByExport(mainEntityType.getName(), new HashSet<>(pkIds));
                    pkIds.removeIf(pk -> !attachPkIds.contains(pk));
                    for (Object id : pkIds) {
                        List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachmentsByExport(mainEntityType.getName(), id);
                        if (!atts.isEmpty()) {
                            // The record's id is put on its first attachment entry so that
                            // zipExportFiles can name the record's folder from it.
                            atts.get(0).put("pkId", id);
                        }
                        // Each remaining id adds one list, even an empty one; zipExportFiles skips
                        // empty lists.
                        attachArr.add(atts);
                    }
                }

                // Each JSON row is handled together with the main org at the same index.
                for (int i = 0; i < jsonArr.size(); i++) {
                    DynamicObject mainOrg = lstMainOrg.get(i);
                    exporter.handleData(jsonArr.getJSONObject(i), entityType, mainOrg);
                }
                DynamicObjectCollection coll = new DynamicObjectCollection(entityType, null, Arrays.asList(arr));
                exporter.formatData(coll, entityType, jsonArr);
            }
            for (int i = 0; i < arr.length; i++) {
                // The flag passed in is true only in the first batch, without parent filling, once
                // attachments were found. A returned offset of 0 or 1 advances one row, and a
                // larger value advances by that amount, e.g. offset 3 moves rowIndex from 4 to 7.
                int offset = exporter.writeData(jsonArr.getJSONObject(i), rowIndex, format,
                        !fillParent && firstBatch && !attachArr.isEmpty(), exportEvt.getFileName(), fillParent);
                if (offset > 1)
                    rowIndex += offset;
                else
                    rowIndex++;
                // Because rowFlush stays at the start row, once rowIndex is more than 5000 rows
                // past it, the exporter is flushed after every further row.
                if (rowIndex - rowFlush > 5000) {
                    exporter.flush();//防内存溢出
                }
            }
            log.info("----开始执行数据引出----生成当前批次表格数据完成");
            // Progress counts requested ids, not loaded rows, so ids with no matching record are
            // still counted.
            complete += subPkIds.size();
            listCache.put(logId.toString(), Integer.toString(complete));
            // 列表缓存导出进度
            subPkIds.clear();
            // Taken after the clear, so it begins at the first id not yet exported.
            subPkIds = allPkIds.subList(0, Math.min(allPkIds.size(), 500));
            // 后续批次每次最多500条
            firstBatch = false;
        }
        listCache.put(logId.toString(), Integer.toString(complete));
        // 结束时，更新实际引出成功数据！
        ExportLogHelper.log(logId, complete);
        exporter.clear();
        // The final flush receives the plugin proxy and the export event and returns the
        // spreadsheet's url, which the zip step may replace.
        String url = exporter.flush(proxy, exportEvt);
        log.info("----开始执行数据引出----文件生成完成");
        // 是否含有附件？
        if (!attachArr.isEmpty()) {
            url = zipExportFiles(exporter, mainEntityType, url, attachArr, fileName);
        }

        url = UrlService.getAttachmentFullUrl(url);
        // The full url goes into the export log and to the current user taken from the request
        // context.
        notifyDownload(logId, mainEntityType, url, kd.bos.context.RequestContext.get().getCurrUserId());
    }

    /**
     * Plugin events fire only for a ListView; for any other view, or null, this returns null and
     * every plugin step is skipped.
     */
    private ListViewPluginProxy getListViewPluginProxy(IFormView view) {
        if (view instanceof ListView) {
            return (ListViewPluginProxy) view.getService(FormViewPluginProxy.class);
        }
        return null;
    }

    /**
     * Selects the writer format's fields, or all fields with * when they are blank. For each
     * decimal field, its control property is appended once if it is not already listed. The main
     * org key is put in front if missing, e.g. amount with control property currency and main org
     * org gives org,amount,currency.
     */
    private String buildSelectFields(BillEntityType mainEntityType, ExportWriterFormat format) {
        StringBuilder selectFields = new StringBuilder(String.join(",", format.listFields(new ArrayList<>())));
        if (StringUtils.isBlank(selectFields)) {
            selectFields = new StringBuilder("*");
        } else {
            Set<String> appendControlProps = new HashSet<>(16);
            List<String> fieldKeyArr = Arrays.asList(selectFields.toString().split(","));
            for (String fieldKey : fieldKeyArr) {
                IDataEntityProperty prop = mainEntityType.getAllFields().get(fieldKey);
                if (prop instanceof DecimalProp) {
                    String controlPropName = ((DecimalProp) prop).getControlPropName();
                    // The checks run against the original field list, and the set stops two
                    // decimal fields with the same control property from adding it twice.
                    if (StringUtils.isNotBlank(controlPropName) && !fieldKeyArr.contains(controlPropName)
                            && appendControlProps.add(controlPropName)) {
                        selectFields.append(',').append(controlPropName);
                    }
                }
            }

            String mainOrgKey = mainEntityType.getMainOrg();
            if (StringUtils.isNotBlank(mainOrgKey) && !fieldKeyArr.contains(mainOrgKey)) {
                StringBuilder temp = new StringBuilder(mainOrgKey);
                temp.append(',').append(selectFields);
                selectFields = temp;
            }
        }
        log.info("----开始执行数据引出----准备selectfields完成");
        return selectFields.toString();
    }

    /**
     * 发送消息提醒引出结果
     */
    private void notifyDownload(Object logId, BillEntityType mainEntityType, String url, Long uid) {
        // Stores the url in the export log with an empty message first, then sends the link as the
        // content of a message to the single given user.
        ExportLogHelper.logAll(logId, url, "");
        MessageInfo messageInfo = new MessageInfo();
        StringBuilder yzjMessage = new StringBuilder();
        yzjMessage.append(url);
        messageInfo.setTitle(ResManager.loadKDString("引出已完成，请复制下载链接在新页签中打开", "ListDataExportRunnable_1", BOS_EXPORT));
        messageInfo.setTag(mainEntityType.getDisplayName().toString());
        messageInfo.setContent(yzjMessage.toString());
        messageInfo.setMessageType("message");
        messageInfo.setUserIds(Collections.singletonList(uid));
        // The content url opens the export log form at the record with this log id.
        messageInfo.setContentUrl(UrlService.getDomainContextUrl() + "/ierp/index.html?formId=bos_exportlog&pkId=" + logId);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 生成列表导出文件名称
     */
    private String genListDataExportFileName(BillList billList, LocalDate now, long templateId) {
        // With a positive template id the template's name is used; with none, or when no template
        // record is loaded, the display name of the list's entity is used.
        DynamicObject templateData = templateId > 0L
                ? BusinessDataServiceHelper.loadSingle(templateId, "bos_importtemplate")
                : null;
        String fileName = ResManager.loadKDString("引出数据_", "ListDataExportRunnable_2", BOS_EXPORT);
        if (templateData != null) {
            fileName += templateData.get("name");
        } else {
            BillEntityType listEntityType = (BillEntityType) EntityMetadataCache
                    .getDataEntityType(FormMetadataCache.getFormConfig(billList.getEntityId()).getEntityTypeId());
            fileName += listEntityType.getDisplayName();
        }

        // Month and day are appended as two digits each, e.g. 5 March gives _0305.
        fileName += String.format("_%02d%02d", now.getMonthValue(), now.getDayOfMonth());
        // Removes newlines and the listed ASCII and full-width punctuation, then turns each space
        // into an underscore.
        return fileName.replaceAll("[\n`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "").replaceAll(" ", "_");
    }

    private String zipExportFiles(ListDataExporter exporter, BillEntityType mainEntityType, String url,
                                  List<List<Map<String, Object>>> attachArr, String fileName) {
        BatchDownloadRequest attachReq = new BatchDownloadRequest(fileName + ".zip");
        // One folder slot per attachment list; slots for empty lists stay null.
        BatchDownloadRequest.Dir[] attDirs = new BatchDownloadRequest.Dir[attachArr.size()];
        for (int i = 0; i < attachArr.size(); i++) {
            List<Map<String, Object>> attachs = attachArr.get(i);
            if (attachs.isEmpty()) {
                continue;
            }
            // Folder name is the localized prefix plus the pkId stored on the first attachment.
            BatchDownloadRequest.Dir dir = new BatchDownloadRequest.Dir(ResManager.loadKDString("附件-", "ListDataExportRunnable_3", BOS_EXPORT) + attachs.get(0).get("pkId"));
            BatchDownloadRequest.File[] files = new BatchDownloadRequest.File[attachs.size()];
            for (int j = 0; j < files.length; j++) {
                Map<String, Object> att = attachs.get(j);
                files[j] = new BatchDownloadRequest.File((String) att.get("name"), (String) att.get("url"));
            }
            dir.setFiles(files);
            attDirs[i] = dir;
        }
        attachReq.setDirs(attDirs);
        // The generated spreadsheet is put at the zip root as fileName.xlsx, read from its url.
        attachReq.setFiles(new BatchDownloadRequest.File[]{new BatchDownloadRequest.File(fileName + ".xlsx", url)});

        // 先打包成ZIP并上传文件服务
        try {
            // The zip is written to a temp file first and then uploaded. The temp file is deleted
            // once the upload has finished or failed.
            File temp = File.createTempFile(UUID.randomUUID().toString(), ".zip");
            // The zip is first written to a local temp file, then read back and uploaded through
            // the exporter.
            try {
                FileService service = FileServiceFactory.getAttachmentFileService();
                try (OutputStream fos = new FileOutputStream(temp)) {
                    service.batchDownload(attachReq, fos, null);
                }
                try (InputStream fin = new FileInputStream(temp)) {
                    url = exporter.upload(mainEntityType, fileName + ".zip", fin);
                }
            } finally {
                // Deletes the temp file whether the write and upload succeeded or failed.
                Files.deleteIfExists(temp.toPath());
            }
        } catch (IOException e) {
            // On an IOException the error is only logged and the spreadsheet url is returned
            // unchanged, so the user still gets the sheet without attachments.
            log.error(e);
        }
        return url;
    }
}
