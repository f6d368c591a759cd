/*
 * Runs a background export of the records behind an open list page into an Excel workbook,
 * recording the outcome in a bos_exportlog record and an application log. execute restores the
 * request context from the task parameters and resolves the parent list view through the session.
 * export then loads the export layout, collects the primary keys the list currently filters or
 * selects, and builds an ExportDataContext that the writers share. exportDatas splits those keys
 * into batches, loads each batch and writes it through a JSON-based writer, a local converter, or
 * both, reporting progress and checking a suspend flag in the app cache before each batch. The
 * fields are filled in a fixed order: the log object must exist before buildContext, the format
 * before getListSelectColumns, and getAllPkIds (which sets beforeQueryEventArgs) before
 * buildExportSubType.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.util.ImportOperationLog;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.dataconvert.ExportDataConvert;
import kd.bos.mvc.export.dataconvert.ExportFileType;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.QueryBuilderFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.export.ExportWriterFormat;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class ExportDataTask extends AbstractTask {

	private static final Log log = LogFactory.getLog(ExportDataTask.class);

	public static final String CUSTPARAM_CONTEXT = "requestcontext";

	public static final String CUSTPARAM_PARENTPAGEID = "parentpageid";

	public static final String CUSTPARAM_BYLIST = "byList";

	public static final String CUSTPARAM_EXPTTYPE = "expttype";

	public static final String CUSTPARAM_ENTITYNAME = "entityname";

	public static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";

	public static final String CUSTPARAM_TEMPLATEID = "templateId";

	public static final String CUSTPARAM_FILLPARENT = "fillparent";

	/**
	 * Name of a JVM system property that chooses the writer path in exportDatas: "tojson",
	 * "toexcel" (the default when unset) or "both".
	 */
	private static final String SYS_PARAM_EXPORT_MOTHED = "exportdatatask.exportmothed";
	
	private static final String EXPORT_MOTHED_TO_JSONARRAY = "tojson";
	
	private static final String EXPORT_MOTHED_TO_EXCEL = "toexcel";
	
	private static final String EXPORT_MOTHED_BOTH = "both";

	private static final String BOS_EXPORT = "bos-export";

	/**
	 * Task parameters copied in by execute; the CUSTPARAM_* constants name the keys read from it.
	 */
	private Map<String, Object> params = new HashMap<>();

	/**
	 * Created lazily by getExportProgress and keyed by the task id, so progress, failure and the
	 * file URL are reported against this task.
	 */
	private ExportProgress exportProgress;

	/**
	 * Cached once the parent page is found; stays null while the page id is blank or the page is
	 * gone, so later calls look it up again.
	 */
	private IFormView parentView;

	private BillEntityType mainType;

	/**
	 * A narrowed bill type holding only the fields chosen for export; batches are loaded and
	 * written with this type rather than the full one.
	 */
	private BillEntityType subMainType;

	private ExportDataContext context;

	/**
	 * Primary keys to export, in the list's query order with duplicates removed; total is its
	 * size.
	 */
	private List<Object> allPkIds;

	private int total;

	/**
	 * The first layout returned by the metadata service for this entity and template; it drives
	 * the selected columns and how batches are split.
	 */
	private ExportWriterFormat formator;

	private ListDataExporter exporter;

	private ExportDataConvert exportDataConvert;
	
	private ExportTimer exportTimer = new ExportTimer();

	private DynamicObject exportLogObj;

	/**
	 * Set by getAllPkIds after plugins have had the chance to change the fields, order and
	 * filters; buildExportSubType reads its field list.
	 */
	private BeforeQueryOfExportEvent beforeQueryEventArgs;

	/**
	 * Built in export with the default file name; list plugins may rename the file through it, and
	 * flush and zipExportFiles read the final name from it.
	 */
	protected ExportFileEvent exportEventArgs;

	/**
	 * On the first successful call, finds the page named by parentpageid in the current session,
	 * caches it and registers its controller's listener so the page keeps answering while the task
	 * runs. It returns null when the id is blank or the page no longer exists.
	 */
	public IFormView getParentView() {
		if (this.parentView == null) {
			// 取数据
			String parentPageId = (String) this.params.get("parentpageid");
			if (StringUtils.isBlank(parentPageId)) {
				return null;
			}
			this.parentView = SessionManager.getCurrent().getView(parentPageId);
			if (this.parentView == null) {
				return null;
			}
			((AbstractListView) parentView).getEntityTypeId();

			// 父页面注册监听事件
			IFormController srv = this.parentView.getService(IFormController.class);
			srv.registerListener();
		}
		return this.parentView;
	}

	/**
	 * Used when nothing is selected on the list. It returns false for a non-list show parameter,
	 * and falls back to the defaults of a new ListUserOption when the list has no user option.
	 */
	public boolean isDefaultExportListAll() {
		FormShowParameter showParameter = getParentView().getFormShowParameter();

		if (!(showParameter instanceof ListShowParameter)) {
			return false;
		}

		ListUserOption listOption = ((ListShowParameter) showParameter).getListUserOption();

		if (listOption == null) {
			listOption = new ListUserOption();
		}

		return listOption.isDefaultExportListAll();
	}

	public BillList getBillList() {
		return (BillList) getParentView().getControl("billlistap");
	}

	public FilterContainer getFilterContainer() {
		return (FilterContainer) getParentView().getControl("filtercontainerap");
	}

	public String getEntityNumber() {
		return (String) getParams().get("entitynumber");
	}

	/**
	 * Builds the key that a suspend request is stored under, for example "EXPT_SUSPEND_abc_t1" for
	 * entity abc and task t1, or "EXPT_SUSPEND_abc" without a task id. exportDatas and splitBatch
	 * poll this key and remove it once they see it.
	 */
	public String getExportSuspendCacheKey() {
		String taskId = StringUtils.isNotBlank(this.taskId) ? ("_" + this.taskId) : "";
		return ("EXPT_SUSPEND_" + getEntityNumber() + taskId);
	}

	/**
	 * The suspend flag lives in the cache of the app that owns the exported entity.
	 */
	public IAppCache getExportSuspendAppCache() {
		return AppCache.get(EntityMetadataCache.getDataEntityType(getEntityNumber()).getAppId());
	}

	public String getListCaption() {
		return (String) getParams().get("entityname");
	}

	/**
	 * For a query entity this resolves to the bill type behind it, so fields and sub types come
	 * from the underlying bill.
	 */
	public BillEntityType getMainType() {
		if (this.mainType == null) {
			String entityNumber = getEntityNumber();
			this.mainType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
			if (this.mainType instanceof QueryEntityType) {
				this.mainType = (BillEntityType) ((QueryEntityType) this.mainType).getMainEntityType();
			}
		}
		return this.mainType;
	}

	public ExportProgress getExportProgress() {
		if (exportProgress == null) {
			exportProgress = new ExportProgressImpl(taskId);
		}
		return exportProgress;
	}

	public Map<String, Object> getParams() {
		return this.params;
	}

	/**
	 * Accepts a Long or any value whose string form parses as a long (Integer 5 gives 5, "123"
	 * gives 123). A missing key gives 0, meaning no template; a non-numeric value throws
	 * NumberFormatException.
	 */
	private long getTemplateId() {
		Object templateId = getParams().getOrDefault("templateId", 0L);
		return (templateId instanceof Long) ? (Long) templateId : Long.valueOf(String.valueOf(templateId));
	}

	/**
	 * Unboxes the parameter directly, so the fillparent key must be present.
	 */
	private boolean isFillParent() {
		return (boolean) getParams().get("fillparent");
	}

	/**
	 * An explicit expttype wins; otherwise the type is "3" when parent rows are filled and "2"
	 * when they are not. writeOperationLog treats "1" as an export by list.
	 */
	public String getExptType() {
		if (getParams().containsKey(CUSTPARAM_EXPTTYPE)) {
			return (String) getParams().get(CUSTPARAM_EXPTTYPE);
		}
		return isFillParent() ? "3" : "2";
	}

	public DynamicObject getExportLogObj() {
		return this.exportLogObj;
	}
	
	private String getExportMothed() {
		return System.getProperty(SYS_PARAM_EXPORT_MOTHED, EXPORT_MOTHED_TO_EXCEL);
	}

	@Override
	public void execute(RequestContext rc, Map<String, Object> params) throws KDBizException {
		log.info("kd.bos.mvc.export.ExportDataTask execute start ---------");
		// The context can arrive either as a RequestContext object or as its JSON form; it is
		// installed before any service call so the user id and tenant are right.
		if (params != null) {
			this.params.putAll(params);
			Object custCtx = params.get("requestcontext");
			if (custCtx instanceof RequestContext) {
				RequestContext.set((RequestContext) custCtx);
			} else if (custCtx != null) {
				RequestContext reqctx = JSONObject.parseObject(custCtx.toString(), RequestContext.class);
				RequestContext.set(reqctx);
			}
		}

		IFormView parentView = getParentView();
		// The export needs a live list view for its keys and filters. When the page has closed,
		// the task fails its progress and returns without creating a log record.
		if ((parentView == null) || !(parentView instanceof IListView)) {
			this.getExportProgress().fail(ResManager.loadKDString("父列表已经关闭，无法获取需要引出的单据", "ExportDataTask_0", BOS_EXPORT));
			return;
		}

		// 记录日志
		exportLogObj = buildExportLogObj();
		boolean success = false;
		try {
			log.info("kd.bos.mvc.export.ExportDataTask export start ---------");
			export();
			log.info("kd.bos.mvc.export.ExportDataTask export end ---------");
			success = true;
		} catch (Throwable e) {
			log.error(e);
			String errMsg = null;
			if (e instanceof KDBizException) {
				errMsg = e.getMessage();
			} else if (SystemParamServiceHelper.isShowStackTrace()) {
				errMsg = ListExporter.formatException(e);
			}
			if (StringUtils.isBlank(errMsg)) {
				errMsg = ResManager.loadKDString("引出失败，请查日志分析", "ExportDataTask_1", BOS_EXPORT);
			}
			this.exportLogObj.set("logs", errMsg);
			this.getExportProgress().fail(errMsg);
			throw new KDBizException(e,
					new ErrorCode("exportdataerror", ResManager.loadKDString("引出数据异常", "ExportDataTask_2", BOS_EXPORT)));
		} finally {
			this.saveExportLog(success);
			this.writeOperationLog(success);
			this.getExportProgress().feedbackLogId(this.exportLogObj.getPkValue());
			this.getExportProgress().complete();
			log.info(exportTimer.toString());
		}
	}

	/**
	 * 引出Excel，导出所有数据
	 * @throws Exception
	 */
	public void export() throws Exception {
		this.formator = loadExportFormat();
		this.context = buildContext();
		// Also fires BeforeQueryOfExport, whose select fields decide the sub type built a few
		// steps later.
		this.allPkIds = getAllPkIds();
		this.total = this.allPkIds.size();
		this.exportLogObj.set("total", this.total);
		this.context.setAllPkIds(this.allPkIds);

		Set<String> selectFields = getListSelectColumns();
		this.context.setSelectFields(selectFields);

		this.subMainType = buildExportSubType();// 根据选择列组装

		List<ExportWriterFormat> formats = new ArrayList<>();
		formats.add(this.formator);

		this.exporter = new ListDataExporter("sheet1", formats, isFillParent());

		this.context.setSubMainType(this.subMainType);
		this.context.setFormats(formats);
		this.context.setExcelWriter(this.exporter);

		// 字段权限
		String appId = ShowFormHelper.getBizAppId(getParentView().getFormShowParameter());
		FieldControlRules fieldControlRules = getFieldControlRules(appId,
				this.context.getBillList().getEntityType().getName());
		this.context.setFieldControlRules(fieldControlRules);

		this.getExportProgress().feedbackProgress(this.total, 0);

		// 设置默认的引出文件名称
		String defaultFileName = genListDataExportFileName(LocalDate.now(), getTemplateId());

		this.exportEventArgs = new ExportFileEvent(getParentView(), getMainType(), defaultFileName);

		// 脱敏字段
		SensitiveArgs sensitiveArgs = new SensitiveArgs(this);
		// The file event and the desensitise event go only to list plugins; when the parent is not
		// a ListView there is no proxy and the context keeps no sensitive arguments.
		AbstractListViewPluginProxy proxy = getListPluginProxy();
		if (proxy != null) {
			proxy.fireBeforeExportFile(exportEventArgs);
			proxy.fireBeforeDesensitive(sensitiveArgs);
			this.context.setSensitiveArgs(sensitiveArgs);
		}

		this.exportDatas();
	}

	/**
	 * Normalises a primary key to the type the attachment lookup expects: character columns keep
	 * the value as is, and any other column type yields a long. For example, with BIGINT, "42"
	 * gives 42L and an Integer 7 gives 7L, while a VARCHAR "42" stays "42". A non-numeric string
	 * on a numeric column throws NumberFormatException.
	 */
	private Object safeConvert(int dbType, Object v) {
		if (null == v) {
			return null;
		}

		if (Types.VARCHAR == dbType || Types.NVARCHAR == dbType || Types.CHAR == dbType) {
			return v;
		} else {
			if (v instanceof String) {
				return Long.parseLong((String) v);
			} else if (v instanceof Number) {
				return ((Number) v).longValue();
			} else {
				return Long.parseLong(v.toString());
			}
		}
	}

	/**
	 * Writes every batch, then flushes the workbook and publishes the download link. Each writer
	 * returns the next free row index, which is passed on to the next writer and the next batch.
	 */
	private void exportDatas() throws Exception {
		int rowIndex;
		List<List<Map<String, Object>>> attachArr = new ArrayList<>();

		// Data rows start at index 1 in fill-parent mode and at index 4 otherwise.
		if (isFillParent()) {
			rowIndex = 1;
		} else {
			rowIndex = 3 + 1;
		}

		boolean firstBatch = true;
		int complete = 0;
		String exportMothed = getExportMothed();
		List<List<Object>> pkIdGroups = splitBatch(this.allPkIds, this.formator);
		for (List<Object> subPkIds : pkIdGroups) {
			// A suspend request ends the export before the next batch: the flag is removed and the
			// method returns without flushing, so no file URL is reported, though execute still
			// saves the log.
			if ((getExportSuspendAppCache().get(getExportSuspendCacheKey(), String.class)) != null) {
				getExportSuspendAppCache().remove(getExportSuspendCacheKey());
				return;
			}

			List<DynamicObject> objs = load(subPkIds);
			
			
			// With "both", the JSON path must run first, because toExcelByLocalTool clears the
			// batch list it receives; both then write the same batch, each moving rowIndex on in
			// turn.
			if (StringUtils.equals(exportMothed, EXPORT_MOTHED_TO_JSONARRAY) || StringUtils.equals(exportMothed, EXPORT_MOTHED_BOTH)) {
				// 附件先占位，循环完开始填充附件信息
				boolean existAttachments = !isFillParent() && firstBatch && !attachArr.isEmpty();
				rowIndex = toExcelBySerTool(objs, rowIndex, existAttachments);
			}
			
			if (!StringUtils.equals(exportMothed, EXPORT_MOTHED_TO_JSONARRAY)) {
				rowIndex = toExcelByLocalTool(objs, rowIndex, attachArr);
			}
			
			// Counts keys requested, not records loaded, so keys dropped by load still count as
			// done.
			complete += subPkIds.size();
			this.exportLogObj.set("complete", complete);
			this.getExportProgress().feedbackProgress(this.total, complete);
			firstBatch = false;
		}

		this.exporter.clear();

		String url = this.exporter.flush(getListPluginProxy(), this.exportEventArgs);// flush.设置文件名称
		// When attachments were collected, the workbook URL is replaced by the URL of a zip that
		// holds the workbook plus one folder per bill.
		if (!attachArr.isEmpty()) {
			url = zipExportFiles(this.exporter, getMainType(), url, attachArr, this.exportEventArgs.getFileName());
		}
		url = UrlService.getAttachmentFullUrl(url);

		// 如果需要权限管控，以源数据的权限为准
		String attachId;
		// The download id points at the log record rather than the file. With permission checks
		// on, it is derived from the source entity so that entity's rights apply; otherwise it is
		// the Base64 of "<logId>@bos_exportlog", for example "100@bos_exportlog" for log id 100.
		boolean checkFilePermission = ServiceFactory.getService(IAttachmentService.class)
				.checkFilePermission();
		if (checkFilePermission) {
			String entityNum = this.context.getBillList().getEntityType().getName();
			String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
			String logEntityNum = "bos_exportlog";
			Object logPkId = this.context.getLogId();
			String fileType = "";
			attachId = PermissionParam.genAttacId(appId, entityNum, logEntityNum, logPkId, fileType);
		} else {
			attachId = this.context.getLogId() + "@bos_exportlog";
			attachId = Base64.getEncoder().encodeToString(attachId.getBytes(StandardCharsets.UTF_8));
		}

		// The progress gets the download-service link, while the log keeps the full file URL.
		String downloadUrl = UrlService.getDomainContextUrl() + "/attachment/download.do?attachId=" + attachId;
		this.getExportProgress().feedbackFileUrl(downloadUrl);

		this.exportLogObj.set("downloadurl", url);
	}

	@Deprecated
	private int toExcelBySerTool(List<DynamicObject> objs, int rowIndex, boolean existAttachments) throws Exception {
		Date beginTime = new Date();
		// 序列化到内存
		String json = SerializationUtils.toJsonString(objs);
		// 反序列化出来，可以考虑直接使用序列化输出来的jsonarray，不需要反序列化
		JSONArray jsonArr = JSONArray.parseArray(json);
		if (!objs.isEmpty()) {
			// 替换数据值
			List<DynamicObject> lstMainOrg = new ArrayList<>();
			for (DynamicObject obj : objs) {
				MainOrgProp mainOrgProp = this.subMainType.getMainOrgProperty();
				lstMainOrg.add(mainOrgProp == null ? null : (DynamicObject) mainOrgProp.getValueFast(obj));
			}
			for (int i = 0; i < jsonArr.size(); i++) {
				DynamicObject mainOrg = lstMainOrg.get(i);
				this.exporter.handleData(jsonArr.getJSONObject(i), this.subMainType, mainOrg);
			}
			// 格式化数据
			DynamicObjectCollection coll = new DynamicObjectCollection(this.subMainType, null, objs);
			this.exporter.formatData(coll, this.subMainType, jsonArr);
		}
		// 写入文件
		for (int i = 0; i < objs.size(); i++) {
			int offset = this.exporter.writeData(jsonArr.getJSONObject(i), rowIndex, this.formator,
					existAttachments, this.exportEventArgs.getFileName(), isFillParent());
			if (offset > 1) {
				rowIndex += offset;
			} else {
				rowIndex++;
			}
		}
		exportTimer.addTimeBySerTool(beginTime);
		
		return rowIndex;
	}

	private FieldControlRules getFieldControlRules(String appId, String formId) {
		// The user id is parsed before the app id check, so a non-numeric user id throws even when
		// the result would be null.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		if (StringUtils.isBlank(appId)) {
			return null;
		}
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, appId, formId);
		if (fieldControlRules == null || fieldControlRules.getFieldControlRuleDtos() == null
				|| fieldControlRules.getFieldControlRuleDtos().isEmpty()) {
			return null;
		}

		return fieldControlRules;
	}

	/**
	 * One converter is built on the first batch and reused for the rest, sharing the context,
	 * progress object, total and attachment list. It returns rowIndex plus the rows written: for
	 * example, starting at 4 and writing 10 rows returns 14.
	 */
	private int toExcelByLocalTool(List<DynamicObject> objs, int rowIndex, List<List<Map<String, Object>>> attachArr) throws Exception {
		Date beginTime = new Date();
		if (this.exportDataConvert == null) {
			this.exportDataConvert = new ExportDataConvert(this.context, ExportFileType.Excel);
			this.exportDataConvert.setExportProgress(this.exportProgress);
			this.exportDataConvert.setTotal(total);
			this.exportDataConvert.setAttachArr(attachArr);
		}
		
		int currRowIndex = rowIndex;
		
		int rowCount = this.exportDataConvert.export(objs.toArray(new DynamicObject[0]), currRowIndex);
		this.exportDataConvert.getExportResult();
		
		// Empties the caller's list to free the batch, so callers must not read objs after this
		// call.
		objs.clear();
		objs = null;
		exportTimer.addTimeByLocalTool(beginTime);
		
		return currRowIndex + rowCount;
	}

	/**
	 * For each bill of the batch that has attachments, fetches its attachment list and appends it
	 * to attachArr. The first entry is tagged with the key, which zipExportFiles uses as the
	 * folder name. Keys are matched against the existing-attachment set by their string form.
	 */
	private void loadAttachment(List<DynamicObject> objs, List<List<Map<String, Object>>> attachArr) {
		List<Object> pkIds = new ArrayList<>(10);
		for (DynamicObject obj : objs) {
			int dbType = obj.getDataEntityType().getPrimaryKey().getDbType();
			Object pkValue = safeConvert(dbType, obj.getPkValue());
			pkIds.add(pkValue);
		}
		Set<Object> attachPkIds = AttachmentServiceHelper.filterExistAttachmentByExport(this.subMainType.getName(),
				new HashSet<>(pkIds));
		pkIds.removeIf(pk -> !attachPkIds.contains(pk.toString()));
		for (Object id : pkIds) {
			List<Map<String, Object>> atts = AttachmentServiceHelper.getAttachmentsByExport(this.subMainType.getName(),
					id);
			if (!atts.isEmpty()) {
				atts.get(0).put("pkId", id);// 为了方便附件打包呈现目录
			}
			attachArr.add(atts);
		}
	}

	/**
	 * 获取所有单据主键
	 */
	private List<Object> getAllPkIds() {
		Date beginTime = new Date();
		// 拿到列表控件上的全部主键信息，和选中的主键
		BillList billList = getBillList();

		// 首先要刷新一下过滤参数缓存，再获取
		FilterContainer filterContainer = getFilterContainer();
		// Refreshing first makes the filter parameters reflect what is on screen now, not a cached
		// state.
		if (filterContainer != null) {
			filterContainer.refresh();
		}

		IListModel listModel = ((IListView) getParentView()).getListModel();
		listModel.setNeedKeyFields(true);

		listModel.setListFields(billList.getListFields());
		IListDataProvider provider = listModel.getProvider();// 需要提供listmodel,兼容自定义queryservice
		FilterParameter filterParameter = billList.generalFilterParameter();

		// The builder exists only to turn the list's filters and order into an entity type,
		// filters and order clause; the actual key query below uses the plugin-adjusted values.
		QueryBuilder qb = QueryBuilderFactory.createQueryBuilder(provider, 0, 1, provider.isCustomListDataProvider());
		qb.setFilters(filterParameter.getQFilters().toArray(new QFilter[0]));
		if (StringUtils.isNotBlank(filterParameter.getOrderBy())) {
			qb.setOrderBys(filterParameter.getOrderBy());
		}

		Set<String> selectFields = getListSelectColumns();

		this.beforeQueryEventArgs = fireBeforeQueryEvent(selectFields, qb.getOrderBys(), qb.getFilters());
		String orderby = this.beforeQueryEventArgs.getOrderBys();
		if (orderby != null) {
			// An order clause that is only a comma is replaced by a blank, so it is not sent as an
			// order-by.
			if (orderby.trim().equals(",")) {
				orderby = " ";
			}
		}
		List<Object> listPkIds = QueryServiceHelper.queryPrimaryKeys("export", qb.getEntityType(),
				this.beforeQueryEventArgs.getFilters(), orderby, -1);
		// 判断是否全选
		AbstractGrid.GridState state = billList.getEntryState();
		boolean isExportAll = state.isSelectAllRows();
		if (!isExportAll) {
			Object[] selectIds = billList.getSelectedRows().getPrimaryKeyValues();
			if (selectIds != null && selectIds.length != 0) {
				Set<Object> selectIdSet = new HashSet<>(Arrays.asList(selectIds));
				// 倒着删元素
				ListIterator<Object> it = listPkIds.listIterator(listPkIds.size());
				while (it.hasPrevious()) {
					if (!selectIdSet.contains(it.previous())) {
						it.remove();
					}
				}
			} else if (isExportAll = isDefaultExportListAll()) {
				// 如果列表拿不到选中条目并且设置为默认全选，则全选导出
			} else {
				return new ArrayList<>(0);
			}
		}
		exportTimer.addTimeGetAllPKIds(beginTime);
		
		// 查询结果可能有重复主键，去重
		return listPkIds.stream().distinct().collect(Collectors.toList());
	}

	/**
	 * 分批
	 */
	private List<List<Object>> splitBatch(List<Object> allPKIds, ExportWriterFormat exportColFormats) {
		Date beginTime = new Date();
		// 每批不能超过数据集的最大值
		final int billBatchSize = 1000;
		// 设定Excel每批不能超过的行数
		final int rowBatchSize = 100000;
		// Excel每张表的最大行数
		final int maxRowSize = 1048576;
		// 分批
		List<List<Object>> pkIdGroups = new ArrayList<>(1);
		EntityType firstEntryType = null;
		// Only layouts with entry formats count rows. The walk climbs from the first entry
		// format's entity to the entity directly under the main entity, so sub-entries are counted
		// through their top-level entry table.
		if (!exportColFormats.next.isEmpty()) {
			// 找到第一个分录，分析分录单据内容量，来决定引出分批
			firstEntryType = subMainType.getAllEntities().get(exportColFormats.next.get(0).name);
			while (!(firstEntryType.getParent() instanceof MainEntityType)) {
				// 根节点为MainEntityType，如果不是这个节点就还要继续回溯，找到根节点
				firstEntryType = (EntityType) firstEntryType.getParent();
			}
		}

		int allRowCount = 0;
		int rowCount = 0;
		List<Object> oneBatchPKIds = new ArrayList<>(billBatchSize);
		List<Object> otherPKIds = new ArrayList<>(allPKIds);
		while (!otherPKIds.isEmpty()) {
			// 判断导出是否被挂起
			if ((getExportSuspendAppCache().get(getExportSuspendCacheKey(), String.class)) != null) {
				getExportSuspendAppCache().remove(getExportSuspendCacheKey());
				return new ArrayList<>();
			}

			// A subList view, so clearing it at the end of the pass also removes these keys from
			// otherPKIds and the loop moves on 1000 keys at a time.
			List<Object> subPkIds = otherPKIds.subList(0, Math.min(otherPKIds.size(), billBatchSize));
			Map<Object, Integer> billRowCounts = getEntryRowCount(subPkIds, firstEntryType);
			for (int i = 0; i < subPkIds.size(); i++) {
				Object pkId = subPkIds.get(i);
				Integer billRowCount = billRowCounts.get(pkId);
				// Bills with no counted rows, or chunks where counting was skipped, count as one
				// row.
				if (billRowCount == null) {
					billRowCount = 1;
				} else if (billRowCount > rowBatchSize * 2) {
					// FIXME 这里为了处理超大数据可以用别的方法组装，比如批量读取数据，更改pk输出，参数传入标记写表头，
					// 同时分录数量会有一行过大（和export中的重新分批会有影响）
				}
				allRowCount += billRowCount;
				if (allRowCount > maxRowSize) {
					throw new KDBizException(
							String.format(
									ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。",
											"ExportDataTask_3", BOS_EXPORT),
									maxRowSize));
				}

				// A bill at or above the row limit never shares a group: any pending group is
				// stored first, then the bill is stored alone and the counters restart.
				if (billRowCount >= rowBatchSize) {
					// 寻找的分录行数超出单次批量的最大容量，那么就单开一批
					if (!oneBatchPKIds.isEmpty()) {
						// 如果已有别的pkIds则先加入
						pkIdGroups.add(oneBatchPKIds);
						oneBatchPKIds = new ArrayList<>(1);
					}
					oneBatchPKIds.add(pkId);// oneBatchPKIds先加上这个紧接着会转移到分组，这儿就不在新建了
					pkIdGroups.add(oneBatchPKIds);
					// 刚发现的超大批单独成一组，新建一个，和下面的代码保持一致
					oneBatchPKIds = new ArrayList<>(billBatchSize);
					rowCount = 0;
				} else {
					oneBatchPKIds.add(pkId);
					rowCount += billRowCount;
				}

				// 带过来的分录行数超出单次批量的最大容量 OR 单据数达到最大批量单据数 缓存写入分组
				if (rowCount >= rowBatchSize || oneBatchPKIds.size() >= billBatchSize) {
					pkIdGroups.add(oneBatchPKIds);
					oneBatchPKIds = new ArrayList<>(billBatchSize);
					rowCount = 0;
				}
			}

			subPkIds.clear();// 已添加到oneBatchPKIds中，清空otherPKIds

		}

		if (!oneBatchPKIds.isEmpty()) {
			pkIdGroups.add(oneBatchPKIds);
		}
		exportTimer.addTimeSplitBatch(beginTime);
		return pkIdGroups;
	}

	/**
	 * Returns each bill's entry-row count from one grouped SQL query over the entry table, for
	 * example "SELECT pk,count(entrypk) FROM table WHERE pk in (? ,?,?) GROUP BY pk" for three
	 * keys. Parameters are BIGINT for a long primary key and VARCHAR otherwise, and result keys
	 * come back as Long or String to match. An empty map is returned when there is no entry type,
	 * any alias is blank, or the chunk holds fewer than two keys.
	 */
	private Map<Object, Integer> getEntryRowCount(List<Object> subPKIds, EntityType entryType) {
		Map<Object, Integer> billRowCounts = new HashMap<>(subPKIds.size());
		if (entryType == null || subPKIds.size() <= 1 || StringUtils.isBlank(entryType.getAlias())
				|| entryType.getPrimaryKey() == null || StringUtils.isBlank(entryType.getPrimaryKey().getAlias())
				|| subMainType.getPrimaryKey() == null || StringUtils.isBlank(subMainType.getPrimaryKey().getAlias())) {
			return billRowCounts;
		}
		final boolean isLongPKType = subMainType.getPrimaryKey() instanceof LongProp;
		StringBuilder sBuilder = new StringBuilder();
		List<SqlParameter> params = new ArrayList<>();
		// select
		sBuilder.append("SELECT ").append(subMainType.getPrimaryKey().getAlias()).append(',');
		sBuilder.append("count(").append(entryType.getPrimaryKey().getAlias()).append(')').append(' ');
		// from
		sBuilder.append("FROM  ").append(entryType.getAlias()).append(' ');
		// where
		sBuilder.append("WHERE ");
		sBuilder.append(subMainType.getPrimaryKey().getAlias()).append(" in (? ");
		// 按主键查询,传入的主键集合不可能为空或空字符串
		params.add(new SqlParameter(":FID0", isLongPKType ? Types.BIGINT : Types.VARCHAR, subPKIds.get(0)));
		for (int i = 1; i < subPKIds.size(); i++) {
			sBuilder.append(",?");
			params.add(new SqlParameter(":FID0" + String.valueOf(i), isLongPKType ? Types.BIGINT : Types.VARCHAR,
					subPKIds.get(i)));

		}
		sBuilder.append(')');
		// group by
		sBuilder.append(" GROUP BY ").append(subMainType.getPrimaryKey().getAlias());

		ResultSetHandler<Map<Object, Integer>> action = new ResultSetHandler<Map<Object, Integer>>() {
			@Override
			public Map<Object, Integer> handle(ResultSet rs) throws Exception {
				Map<Object, Integer> rowCounts = new HashMap<>(subPKIds.size());
				while (rs.next()) {
					Object id = isLongPKType ? Long.valueOf(rs.getLong(1)) : rs.getString(1);
					Integer rowCount = rs.getInt(2);
					rowCounts.put(id, rowCount);
				}
				return rowCounts;
			}
		};

		billRowCounts = DB.query(new DBRoute(subMainType.getDBRouteKey()), sBuilder.toString(),
				params.toArray(new SqlParameter[params.size()]), action);
		return billRowCounts;
	}

	/**
	 * Order is set empty because the keys are already ordered and records are read by key in that
	 * order.
	 */
	private ExportDataContext buildContext() {
		long templateId = getTemplateId();
		boolean fillParent = isFillParent();

		BillList billList = getBillList();
		BillEntityType mainEntityType = (BillEntityType) billList.getEntityType();

		String mainEntityDisplayName = mainEntityType.getDisplayName().toString();

		ExportDataContext expCtx = new ExportDataContext().setLogId(this.exportLogObj.getPkValue())
				.setMainEntityDisplayName(mainEntityDisplayName).setExptType(this.getExptType()).setBillList(billList)
				.setMainEntityType(mainEntityType).setOrderby("").setFillParent(fillParent).setTemplateId(templateId)
				.setListPageId(getParentView().getPageId());
		// orderby赋空，顺序引出的时候忽略orderby，直接读取引出数据

		return expCtx;
	}

	/**
	 * Prepares an unsaved log record with a code-rule bill number and a freshly generated id, so
	 * its primary key is usable before the record is saved at the end.
	 */
	private DynamicObject buildExportLogObj() {
		DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
		DynamicObject obj = (DynamicObject) objType.createInstance();
		obj.set("bizobject", getListCaption());
		obj.set("billstatus", "C");
		obj.set("exportstatus", "0");
		obj.set("createtime", TimeServiceHelper.now());
		obj.set("creator", RequestContext.get().getUserId());
		obj.set("expttype", this.getExptType());
		ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
		String billno = coderule.getNumber("bos_exportlog", obj, null);
		obj.set("billno", billno);
		obj.set("id", DBServiceHelper.genGlobalLongId());
		return obj;
	}

	/**
	 * Marks the log finished and saves the whole record, including the total, completed count,
	 * error text and URL set during the export.
	 */
	private void saveExportLog(boolean success) {
		this.exportLogObj.set("exportstatus", "1");
		this.exportLogObj.set("finishtime", TimeServiceHelper.now());
		SaveServiceHelper.save(this.exportLogObj.getDataEntityType(), new DynamicObject[] { this.exportLogObj });
	}

	/**
	 * 应用日志：按列表引出，按引出模板引出，其余按引入模板引出
	 */
	private void writeOperationLog(boolean success) {
		ImportOperationLog.OperationEnum op;
		if ("1".equals(getExptType())) {
			op = success ? ImportOperationLog.OperationEnum.EXPORT_LIST_SUCCESS : ImportOperationLog.OperationEnum.EXPORT_LIST_FAIL;
		} else {
			DynamicObject template = getTemplateId() > 0
					? BusinessDataServiceHelper.loadSingleFromCache(getTemplateId(), "bos_importtemplate") : null;
			boolean byExportTemplate = template != null && "EXPT".equals(template.getString("templatetype"));
			op = byExportTemplate
					? (success ? ImportOperationLog.OperationEnum.EXPORT_BY_EXPORT_TEMPLATE_SUCCESS
							: ImportOperationLog.OperationEnum.EXPORT_BY_EXPORT_TEMPLATE_FAIL)
					: (success ? ImportOperationLog.OperationEnum.EXPORT_BY_IMPORT_TEMPLATE_SUCCESS
							: ImportOperationLog.OperationEnum.EXPORT_BY_IMPORT_TEMPLATE_FAIL);
		}
		ImportOperationLog.getInstance().createAppLog(getEntityNumber(), op.getOpName(), op.getOpDescFormat());
	}

	/**
	 * Sends the given user one message whose content is the URL and whose link opens the export
	 * log record for logId.
	 */
	protected void notifyDownload(Object logId, BillEntityType mainEntityType, String url, Long uid) {
		MessageInfo messageInfo = new MessageInfo();
		StringBuilder yzjMessage = new StringBuilder();

		yzjMessage.append(url);

		messageInfo.setTitle(
				ResManager.loadKDString("引出已完成，请复制下载链接在新页签中打开", "ExportDataTask_4", BOS_EXPORT));
		messageInfo.setTag(mainEntityType.getDisplayName().toString());
		messageInfo.setContent(yzjMessage.toString());
		messageInfo.setMessageType("message");
		messageInfo.setUserIds(Collections.singletonList(uid));
		messageInfo.setContentUrl(UrlService.getDomainContextUrl() + "/ierp/index.html?formId=bos_exportlog&pkId="
				+ logId);
		MessageCenterServiceHelper.sendMessage(messageInfo);
	}

	/**
	 * Parses the layout JSON and takes its first element; an empty array throws
	 * IndexOutOfBoundsException.
	 */
	private ExportWriterFormat loadExportFormat() {
		MetadataService metaService = ServiceFactory.getService(MetadataService.class);
		String formatJson = metaService.getExportWriter(this.getEntityNumber(), getTemplateId(), null, null);
		List<ExportWriterFormat> formats = JSONObject.parseArray(formatJson, ExportWriterFormat.class);
		return formats.get(0);
	}

	/**
	 * Starts from the layout's fields and adds the extra fields needed to render them: the control
	 * field named by a decimal field, the "_tag" companion of each large-text field, and the main
	 * org field used by the JSON writer.
	 */
	private Set<String> getListSelectColumns() {
		BillEntityType mainType = getMainType();
		List<String> list = this.formator.listFields(new ArrayList<>());
		Set<String> selectFields = new HashSet<>(list);

		for (String fieldKey : list) {
			IDataEntityProperty prop = mainType.getAllFields().get(fieldKey);
			if (prop instanceof DecimalProp) {
				String controlPropName = ((DecimalProp) prop).getControlPropName();
				if (StringUtils.isNotBlank(controlPropName)) {
					selectFields.add(controlPropName);
				}
			}
			// 大文本字段需要把_tag字段一并获取
			else if (prop instanceof LargeTextProp) {
				selectFields.add(fieldKey + "_tag");
			}
		}
		String mainOrgKey = mainType.getMainOrg();
		if (StringUtils.isNotBlank(mainOrgKey)) {
			selectFields.add(mainOrgKey);
		}
		return selectFields;
	}

	/**
	 * Uses the select fields after plugins changed them, skipping blanks. It reads the mainType
	 * field directly, which getMainType has already filled by this point in export.
	 */
	private BillEntityType buildExportSubType() {
		Set<String> selectFields = new HashSet<>(16);
		String[] fields = StringUtils.split(this.beforeQueryEventArgs.getSelectFields(), ",");
		for (String field : fields) {
			if (StringUtils.isNotBlank(field)) {
				selectFields.add(field);
			}
		}

		return (BillEntityType) this.mainType.getSubEntityType(selectFields);
	}

	/**
	 * 引出文件默认名称策略，如果有模板使用模板名称，如果没有使用实体标题
	 */
	private String genListDataExportFileName(LocalDate now, long templateId) {
		DynamicObject templateData = templateId > 0
				? BusinessDataServiceHelper.loadSingleFromCache(templateId, "bos_importtemplate")
				: null;

		String fileName = ResManager.loadKDString("引出数据_", "ExportDataTask_5", BOS_EXPORT);
		if (templateData != null) {
			fileName += templateData.get("name");
		} else {
			BillEntityType listEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(
					FormMetadataCache.getFormConfig(this.getEntityNumber()).getEntityTypeId());
			fileName += listEntityType.getDisplayName();
		}
		fileName += String.format("_%02d%02d", now.getMonthValue(), now.getDayOfMonth());
		// 部分特殊文件名称字符在http的文件下载参数中不使用
		fileName = fileName.replaceAll("[\n`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]",
				"");
		// 空格引出后会被替换成+,所以过滤空格
		fileName = fileName.replaceAll(" ", "_");

		return fileName;
	}

	/**
	 * 按主键分组大小，重新读取对应的单据
	 */
	private List<DynamicObject> load(List<Object> subPkIds) {
		DynamicObject[] arr = BusinessDataServiceHelper.load(subPkIds.toArray(), this.subMainType);
		List<DynamicObject> objs = new ArrayList<>(arr.length);
		Map<Object, DynamicObject> map = new HashMap<>(16);
		for (DynamicObject obj : arr) {
			map.put(obj.getPkValue(), obj);
		}
		for (Object id : subPkIds) {
			DynamicObject obj = map.get(id);
			if (obj != null) {// 权限进去等原因
				objs.add(obj);
			}
		}
		AbstractListViewPluginProxy proxy = getListPluginProxy();
		if (proxy != null) {
			AfterQueryOfExportEvent e = new AfterQueryOfExportEvent(getParentView(),
					objs.toArray(new DynamicObject[0]));
			proxy.fireAfterQueryOfExport(e);
			if (e.isCustomOrder()) {
				objs.clear();
				for (DynamicObject obj : e.getQueryValues()) {
					objs.add(obj);
				}
			}
		}
		return objs;
	}

	/**
	 * 生成带附件的引出文件
	 */
	private String zipExportFiles(ListDataExporter exporter, BillEntityType mainEntityType, String url,
			List<List<Map<String, Object>>> attachArr, String fileName) {
		BatchDownloadRequest attachReq = new BatchDownloadRequest(fileName + ".zip");
		BatchDownloadRequest.Dir[] attDirs = new BatchDownloadRequest.Dir[attachArr.size()];
		for (int i = 0; i < attachArr.size(); i++) {
			List<Map<String, Object>> attachs = attachArr.get(i);
			if (!attachs.isEmpty()) {
				BatchDownloadRequest.Dir dir = new BatchDownloadRequest.Dir(ResManager.loadKDString("附件-", "ExportDataTask_6", BOS_EXPORT) + attachs.get(0).get("pkId"));
				BatchDownloadRequest.File[] files = new BatchDownloadRequest.File[attachs.size()];
				for (int j = 0; j < files.length; j++) {
					Map<String, Object> att = attachs.get(j);
					files[j] = new BatchDownloadRequest.File((String) att.get("name"), (String) att.get("url"));
				}
				dir.setFiles(files);
				attDirs[i] = dir;
			}
		}
		attachReq.setDirs(attDirs);
		attachReq.setFiles(new BatchDownloadRequest.File[] { new BatchDownloadRequest.File(fileName + ".xlsx", url) });

		try {
			File temp = File.createTempFile(UUID.randomUUID().toString(), ".zip");
			try {
				try (OutputStream fos = new FileOutputStream(temp)) {
					FileService service = FileServiceFactory.getAttachmentFileService();
					service.batchDownload(attachReq, fos, null);
				}
				try (InputStream fin = new FileInputStream(temp)) {
					url = exporter.upload(mainEntityType, fileName + ".zip", fin);
				}
			} finally {
				Files.deleteIfExists(temp.toPath());
			}
		} catch (IOException e) {
			throw new KDException(e, new ErrorCode("", String.format(
					ResManager.loadKDString("生成引出文件失败：%s", "ExportDataTask_7", BOS_EXPORT), e.getMessage())));
		}
		return url;
	}

	/**
	 * Waits whole seconds; a value below 1 or above 10 becomes 10 (0 or 30 both wait ten seconds).
	 * An interrupt ends the wait early without rethrowing.
	 */
	private void sleep(int cycleTime) {
		int count = 0;
		if (cycleTime < 1 || cycleTime > 10) {
			cycleTime = 10;
		}
		try {
			while (count < cycleTime) {
				Thread.sleep(1000);
				count++;
			}
		} catch (InterruptedException e) {

		}
	}

	/**
	 * 触发过滤排序
	 * @param selectFields 引出字段
	 * @param orderby 排序
	 * @param qFilters 过滤
	 */
	private BeforeQueryOfExportEvent fireBeforeQueryEvent(Set<String> selectFields, String orderby,
			QFilter[] qFilters) {
		String selectfieldsStr = StringUtils.join(selectFields.toArray(), ",");
		BeforeQueryOfExportEvent e = new BeforeQueryOfExportEvent(getParentView(), selectfieldsStr, orderby, qFilters);
		AbstractListViewPluginProxy pluginProxy = getListPluginProxy();
		if (pluginProxy == null) {
			return e;
		}

		((ListViewPluginProxy) pluginProxy).fireBeforeQueryOfExport(e);

		return e;
	}

	/**
	 * Returns null unless the parent page is a ListView, so callers must check before firing
	 * events.
	 */
	protected AbstractListViewPluginProxy getListPluginProxy() {
		IFormView view = getParentView();
		if (view instanceof ListView) {
			return (AbstractListViewPluginProxy) view.getService(FormViewPluginProxy.class);
		}
		return null;
	}
	
    /**
     * Adds up elapsed milliseconds per phase across batches; execute logs the totals when the task
     * ends.
     */
    class ExportTimer {
        
        private long timeBySerTool = 0;
        
        private long timeByLocalTool = 0;
        
        private long timeGetAllPKIds = 0;
        
        private long timeSplitBatch = 0;

        public long getTimeBySerTool() {
            return timeBySerTool;
        }
        
        public long getTimeByLocalTool() {
            return timeByLocalTool;
        }

        public long getTimeGetAllPKIds() {
            return timeGetAllPKIds;
        }
        
        public long getTimeSplitBatch() {
            return timeSplitBatch;
        }

        public void addTimeBySerTool(Date beginTime) {
            Date endTime = new Date();
            timeBySerTool += endTime.getTime() - beginTime.getTime();
        }
        
        public void addTimeByLocalTool(Date beginTime) {
            Date endTime = new Date();
            timeByLocalTool += endTime.getTime() - beginTime.getTime();
        }
        
        public void addTimeGetAllPKIds(Date beginTime) {
            Date endTime = new Date();
            timeGetAllPKIds += endTime.getTime() - beginTime.getTime();
        }
        
        public void addTimeSplitBatch(Date beginTime) {
            Date endTime = new Date();
            timeSplitBatch += endTime.getTime() - beginTime.getTime();
        }
        
        @Override
        public String toString() {
            return String.format("get all pkids: %s; split batch: %s; export by JsonArray: %s; export by local tool: %s",
                    timeGetAllPKIds, timeSplitBatch, timeBySerTool, timeByLocalTool);
        }
    }
}
