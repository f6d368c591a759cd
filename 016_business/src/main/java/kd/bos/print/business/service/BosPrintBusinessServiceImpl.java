/*
 * Stores, reads and deletes print template resource files in the t_svc_printresource table on the
 * basedata route, and turns print tasks into temporary PDF URLs by calling the exportPdf method of
 * a BosPrintService. saveFile reads the uploaded stream and inserts one row, keeping either the
 * bytes or the url depending on whether the template id exists in bos_printtpl_lbr.
 * saveTplResources replaces all resources of a template in one transaction. deleteFile first reads
 * the row through getFileInfo so it can return what it removes. createPdfUrl and preview build
 * PrintTask objects and hand the resulting bytes to PrintFileUtil; both rethrow a KDBizException
 * as is and turn any other failure into a generic one.
 */
package kd.bos.print.business.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.control.PrintControlUtils;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.print.PrintFileUtil;

public class BosPrintBusinessServiceImpl implements BosPrintBusinessService {

    private static DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache();
    private static final String PRINT_RESOURCE_TABLENAME = "t_svc_printresource";
    private static final String PRINT_RESOURCE = "bos_print_resource";
    private static final String PROJECT_NAME = "bos-print-business";
    private static final String BAS_MANAGEPRINTTPL = "bas_manageprinttpl";
    private static final Log log = LogFactory.getLog(BosPrintBusinessServiceImpl.class);

    /**
     * 获取打印控制模式
     */
    @Override
    public String getDomainModel() {
        return PrintControlUtils.getControlModel();
    }

    /**
     * 
     * 保存打印模板资源文件
     * 
     * @param param 文件参数
     * @return 资源id
     */
    @Override
    public long saveFile(Map<String, Object> param) {
        // The template id must be non-blank; this is checked before the file is read or any id is
        // generated.
        String printtplid = (String)param.get("printtplid");
        if (StringUtils.isBlank(printtplid)) {
            throw new KDBizException(ResManager.loadKDString("模板id不能为空",
                    "BosPrintBusinessServiceImpl_0", PROJECT_NAME, new Object[0]));
        }

        // fileName must be non-null: the substring call below runs outside the try, so a null name
        // surfaces as a NullPointerException, not as a KDBizException.
        String fileName = (String)param.get("fileName");

        String url = (String)param.get("url");
        // The suffix is everything after the last dot: "a.b.jpg" gives "jpg". With no dot,
        // lastIndexOf returns -1 and +1 makes it 0, so the whole name becomes the suffix.
        String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
        String powerScope = "0";
        String type = "0";
        int fileSize = -1;
        // The stream is opened before the try, and the finally block below closes it whatever the
        // outcome.
        InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(url);

        // A caller-supplied rcId is kept as the row id; only when it is absent is a new id
        // generated for the table.
        Long rcId = (Long)param.get("rcId");
        if (rcId == null) {
            rcId = DB.genLongId(PRINT_RESOURCE_TABLENAME);
        }
        long creator = RequestContext.get().getCurrUserId();
        // This decides which storage column the row gets: fdata for a system template, furl
        // otherwise.
        boolean isSysTpl = this.isSysTpl(printtplid);

        // The first %s is the table name and the second is the last column, fdata or furl. The ten
        // placeholders bind to sqlParams indexes 0 to 9 in order.
        String insertSql =
            "insert into %s(fid,filename,filetype,ftype,filesize,fprinttplid,fpowerscope,fcreatorid,fcreatetime,%s) values(?,?,?,?,?,?,?,?,?,?)";
        // Slots 4 and 9 stay empty here and are filled inside the try once the file bytes are
        // known.
        SqlParameter[] sqlParams = new SqlParameter[10];

        sqlParams[0] = new SqlParameter("fid", Types.BIGINT, rcId);
        sqlParams[1] = new SqlParameter("filename", Types.NVARCHAR, fileName);
        sqlParams[2] = new SqlParameter("filetype", Types.VARCHAR, fileSuffix);
        sqlParams[3] = new SqlParameter("ftype", Types.VARCHAR, type);
        // 后面分别对两个没赋值的sqlParameter做赋值了

        sqlParams[5] = new SqlParameter("fprinttplid", Types.VARCHAR, printtplid);
        sqlParams[6] = new SqlParameter("fpowerscope", Types.VARCHAR, powerScope);
        sqlParams[7] = new SqlParameter("fcreatorid", Types.BIGINT, creator);
        sqlParams[8] = new SqlParameter("fcreatetime", Types.DATE, new Date());

        try {
            // The whole file is read into memory even when only the url is stored, so filesize
            // always records the real byte length.
            byte[] bytes = readFile(inputStream);
            fileSize = bytes.length;
            sqlParams[4] = new SqlParameter("filesize", Types.INTEGER, fileSize);
            // A system template keeps its content in the database as a blob; any other template
            // keeps only the url, and its bytes serve only to measure the size.
            if (isSysTpl) {
                insertSql = String.format(insertSql, PRINT_RESOURCE_TABLENAME, "fdata");
                sqlParams[9] = new SqlParameter("fdata", Types.BLOB, bytes);
            } else {
                insertSql = String.format(insertSql, PRINT_RESOURCE_TABLENAME, "furl");
                sqlParams[9] = new SqlParameter("furl", Types.VARCHAR, url);
            }
            DB.execute(DBRoute.basedata, insertSql, sqlParams);
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
        // Returns the id actually used, whether supplied by the caller or generated.
        return rcId;
    }

    /**
     * Copies the stream into a byte array in 4 KB chunks until read returns -1. The caller still
     * owns the input stream and closes it.
     */
    private byte[] readFile(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024 * 4];
            int n = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        }
    }

    private boolean isSysTpl(String tplId) {
        // A template counts as a system template when its id exists as a bos_printtpl_lbr record.
        return QueryServiceHelper.exists("bos_printtpl_lbr", tplId);
    }

    @Override
    public void saveTplResources(String tplId, List<TplResource> resources) {
        if (StringUtils.isBlank(tplId)) {
            throw new KDBizException(ResManager.loadKDString("模板id不能为空",
                    "BosPrintBusinessServiceImpl_0", PROJECT_NAME, new Object[0]));
        }
        // Unlike saveFile, the single %s takes only the table name, and both furl and fdata are
        // written, so each resource keeps its url and its data as given.
        String insertSql =
            "insert into %s(fid,filename,filetype,ftype,filesize,fprinttplid,fpowerscope,fcreatorid,fcreatetime,furl,fdata) values(?,?,?,?,?,?,?,?,?,?,?)";
        insertSql = String.format(insertSql, PRINT_RESOURCE_TABLENAME);

        // Builds one parameter array per resource using the resource's own rcId; no ids are
        // generated here.
        List<Object[]> saveList = new ArrayList<>(10);
        long currUserId = RequestContext.get().getCurrUserId();
        for (TplResource resource : resources) {
            SqlParameter[] sqlParams = new SqlParameter[11];
            sqlParams[0] = new SqlParameter("fid", Types.BIGINT, resource.getRcId());
            sqlParams[1] = new SqlParameter("filename", Types.NVARCHAR, resource.getFilename());
            sqlParams[2] = new SqlParameter("filetype", Types.VARCHAR, resource.getFiletype());
            sqlParams[3] = new SqlParameter("ftype", Types.VARCHAR, resource.getType());
            // filesize is bound as BIGINT here, while saveFile binds it as INTEGER.
            sqlParams[4] = new SqlParameter("filesize", Types.BIGINT, resource.getFilesize());
            sqlParams[5] = new SqlParameter("fprinttplid", Types.VARCHAR, tplId);
            sqlParams[6] = new SqlParameter("fpowerscope", Types.VARCHAR, resource.getPowerscope());
            sqlParams[7] = new SqlParameter("fcreatorid", Types.BIGINT, currUserId);
            sqlParams[8] = new SqlParameter("fcreatetime", Types.DATE, new Date());
            sqlParams[9] = new SqlParameter("furl", Types.VARCHAR, resource.getUrl());
            sqlParams[10] = new SqlParameter("fdata", Types.BLOB, resource.getData());
            saveList.add(sqlParams);
        }
        // The delete and the batch insert run under one TX.required handle, so they share a
        // transaction.
        try (TXHandle tx = TX.required()) {
            // 保存前,先删除同模板下的旧资源文件.
            BusinessDataWriter.delete(PRINT_RESOURCE, new QFilter[] {new QFilter("printtplid", "=", tplId)});
            // Inserts every prepared array in one batch against the same basedata route.
            DB.executeBatch(DBRoute.basedata, insertSql, saveList);
        }
    }

    /**
     * 获取文件信息
     *
     * @param rcId 文件id
     */
    @Override
    public Map<String, Object> getFileInfo(long rcId) {

        // The ten selected columns map by position, 1 to 10, onto the keys filled below.
        String sql = "select filename,filetype,ftype,filesize,furl,fprinttplid,fpowerscope,fcreatorid,fcreatetime,fdata from %s where fid=?";
        sql = String.format(sql, PRINT_RESOURCE_TABLENAME);
        // If no row matches, the map stays empty rather than null, which deleteFile relies on. If
        // several rows matched, later rows would overwrite earlier ones.
        Map<String, Object> res =
            DB.query(DBRoute.basedata, sql, new Object[] {rcId}, (ResultSet rSet) -> {
                Map<String, Object> result = new HashMap<>(16);
                while (rSet.next()) {
                    result.put("id", rcId);
                    result.put("fileName", rSet.getString(1));
                    result.put("fileType", rSet.getString(2));
                    result.put("type", rSet.getString(3));
                    result.put("fileSize", rSet.getInt(4));
                    result.put("url", rSet.getString(5));
                    result.put("printtplid", rSet.getString(6));
                    result.put("powerscope", rSet.getString(7));
                    // creatorid is read as a string although saveFile writes it as BIGINT.
                    result.put("creatorid", rSet.getString(8));
                    result.put("createtime", rSet.getDate(9));
                    result.put("data", rSet.getBytes(10));

                }
                return result;
            });

        return res;
    }

    /**
     * Returns full resources, including data and id, for the given ids. Used statically, without a
     * service instance.
     */
    public static List<TplResource> getFileListInfo(List<Long> rcIds) {
        String sql = "select filename,filetype,ftype,filesize,furl,fprinttplid,fpowerscope,fcreatorid,fcreatetime,fid,fdata from %s where fid in (%s)";
        // The ids are joined by commas straight into the IN clause instead of being bound, so [5,
        // 7] gives "fid in (5,7)".
        sql = String.format(sql, PRINT_RESOURCE_TABLENAME, StringUtils.join(rcIds.toArray(), ","));
        // No parameters are passed because the ids are already in the SQL. The list follows the
        // database's row order, not the order of rcIds.
        List<TplResource> res = DB.query(DBRoute.basedata, sql, null, (ResultSet rSet) -> {
            List<TplResource> list = new ArrayList<>(10);
            while (rSet.next()) {
                TplResource resource = new TplResource();
                resource.setFilename(rSet.getString(1));
                resource.setFiletype(rSet.getString(2));
                resource.setType(rSet.getString(3));
                resource.setFilesize(rSet.getInt(4));
                resource.setUrl(rSet.getString(5));
                resource.setPrinttplid(rSet.getString(6));
                resource.setPowerscope(rSet.getString(7));
                resource.setCreatorid(rSet.getLong(8));
                resource.setCreatetime(rSet.getDate(9));
                resource.setRcId(rSet.getLong(10));
                resource.setData(rSet.getBytes(11));
                list.add(resource);
            }
            return list;
        });
        return res;
    }

    /**
     * 删除打印文件
     * 
     * @param rcId 文件id
     */
    @Override
    public Map<String, Object> deleteFile(long rcId) {
        // Reads the row before deleting so the caller receives the removed file's data. An empty
        // result means nothing matched, and it is returned unchanged with no delete issued.
        Map<String, Object> result = this.getFileInfo(rcId);
        if (result == null || result.isEmpty()) {
            return result;
        }

        // 删除资源表上对应的记录
        String sql = "delete from %s where fid=?";
        sql = String.format(sql, PRINT_RESOURCE_TABLENAME);
        SqlParameter[] sqlParams = new SqlParameter[1];
        sqlParams[0] = new SqlParameter("fid", Types.BIGINT, rcId);
        // Only the table row is removed here.
        DB.execute(DBRoute.basedata, sql, sqlParams);
        return result;
    }

    /************************************
     * 打印服务相关
     ***********************************/

    /**
     * 创建pdf,并返回临时url.
     * 
     * @param taskList 打印任务列表
     * @param lang 语言
     */
    @Override
    public String createPdfUrl(List<Object> taskList, final String lang) {
        // Each element of taskList is expected to be a Map with the keys formId, pkIds, pageId,
        // printType, tplId and optionally workFlowParams.
        List<PrintTask> tasks = new ArrayList<>(10);

        for (Object obj : taskList) {
            Map map = (Map)obj;
            PrintTask task = new PrintTask();
            task.setFormId((String)map.get("formId"));
            List<Object> pkIds = (List<Object>)map.get("pkIds");
            task.setPkIds(pkIds);
            // String.valueOf turns a missing pageId or printType into the text "null", not a null
            // value.
            task.setPageId(String.valueOf(map.get("pageId")));
            task.setPrintType(String.valueOf(map.get("printType")));
            Object workFlowParams = map.get("workFlowParams");
            if (workFlowParams != null) {
                task.setWorkFlowParams((Map)workFlowParams);
            }
            String tplId = (String)map.get("tplId");
            // Template metadata is loaded separately for each task from its own tplId.
            PrintMetadata metadata = PrintMetadataUtil.getPrintMetadata(tplId);
            task.setMetadata(metadata);
            tasks.add(task);
        }

        try {
            // The first task alone decides the page, the app id and the file name. An empty
            // taskList fails here inside the try and ends as the generic print error.
            PrintTask printTask = tasks.get(0);
            // The page view is fetched without plugins, only to read its app id. If no view
            // exists, appId stays null.
            IFormView view = SessionManager.getCurrent().getViewNoPlugin(printTask.getPageId());
            String appId = null;
            if (view != null) {
                appId = view.getFormShowParameter().getAppId();
            }
            // 调用bos服务,去处理打印文件.
            byte[] pdfByte = (byte[])DispatchServiceHelper.invokeBOSServiceByAppId("bos", "BosPrintService",
                    "exportPdf", new Object[] {tasks, lang});
            printTask.getMetadata().getName();
            // The temporary file is named after the first form id: formId "demo_bill" gives
            // "demo_bill.pdf".
            return PrintFileUtil.byteToTempUrl(printTask.getFormId() + ".pdf", appId, printTask.getFormId(), pdfByte);
        } catch (Exception e) {
            log.error(e);
            // Business exceptions pass through unchanged; anything else is hidden behind a generic
            // message, with the details only in the log.
            if (e instanceof KDBizException) {
                throw e;
            }
            throw new KDBizException(
                    ResManager.loadKDString("打印异常，请联系管理员查看日志。", "BosPrintBusinessServiceImpl_0",
                            PROJECT_NAME, new Object[0]));
        }

    }

    /**
     * 生成对应的pdf文件,获取对应的临时地址.
     * 
     * @param metadata 模板的metadata
     * @param curLang 语言代码.
     */
    public static String preview(PrintMetadata metadata, String curLang) {
        // The sample record id defaults to 0 and stays 0 unless a record is found below.
        String type = metadata.getType();
        Object pkId = 0;
        PrintTask task = new PrintTask();
        String printType = "billForm";

        // Only PrintTpl templates look up real data. Other types preview with pkId 0.
        if (StringUtils.equals(TplType.PrintTpl.toString(), type)) {
            String formId = metadata.getFormId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
            if (entityType instanceof BillEntityType || entityType instanceof BasedataEntityType) {
                // 单据或基础资料取最新的一条数据作为示例
                DynamicObjectCollection collection = QueryServiceHelper.query(formId, "id", new QFilter[1], "id desc", 1);
                // With no records, pkId stays 0.
                if (collection.size() > 0) {
                    DynamicObject next = collection.stream().findFirst().get();
                    pkId = next.get("id");
                }

            }
        }
        task.setFormId(metadata.getFormId());
        task.setPkIds(Collections.singletonList(pkId));
        task.setMetadata(metadata);
        task.setPrintType(printType);
        try {
            // 调用bos服务,去处理打印文件.
            String appId = "svc-print";
            // "svc-print" is used only when the service lookup maps it to itself; otherwise the
            // call goes to the app that owns the template's form.
            if (!StringUtils.equals(appId, ServiceLookup.getServiceAppId(appId))) {
                String formId = metadata.getFormId();
                FormService service = ServiceFactory.getService(FormService.class);
                appId = service.getAppId(formId);
            }
            byte[] pdfByte = (byte[])DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintService",
                    "exportPdf", new Object[] {Collections.singletonList(task), curLang});
            // The file is named after the template's locale name, and no app id or form id is
            // passed, unlike createPdfUrl.
            return PrintFileUtil.byteToTempUrl(metadata.getName().getLocaleValue() + ".pdf", null, null,
                    pdfByte);
        } catch (Exception e) {
            log.error(e);
            // Same handling as createPdfUrl: a KDBizException is rethrown, and any other error
            // becomes the generic print failure message.
            if (e instanceof KDBizException) {
                throw e;
            }
            throw new KDBizException(
                    ResManager.loadKDString("打印异常，请联系管理员查看日志。", "BosPrintBusinessServiceImpl_0",
                            PROJECT_NAME, new Object[0]));
        }
    }

}
