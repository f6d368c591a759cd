/*
 * Runs a print request as a scheduled task and reports back PDF links. execute makes two
 * independent attempts: one for old-style templates through PrintServiceHelper, and one for
 * new-style templates through a remote BosPrintBusinessService call. Because each attempt has its
 * own try, a failure in one still lets the other produce its link. Both read the same parameter
 * map, which holds either serialized print jobs or a default template id with provider type, page
 * id, form id and keys. createDataProvider builds the provider that the old-template report,
 * query-list and dynamic paths need, and the collected links and error text go back through
 * feedbackCustomdata.
 */
package kd.bos.mvc.print;

import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mservice.form.FormService;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.PrintJob;
import kd.bos.print.validation.FieldScanner;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.dataprovider.PrintDataProviderFactory;

/**
 * 打印作业
 */

public class PrintTask extends AbstractTask {

	private static final Log log = LogFactory.getLog(PrintTask.class);

	@SuppressWarnings("unchecked")
	@Override
	public void execute(RequestContext rc, Map<String, Object> map) throws KDBizException {
		HashMap<String, Object> result = new HashMap<>(2);
		feedbackProgress(50, ResManager.loadKDString("打印已经进入任务执行环节", "PrintDataProgressFormPlugin_0", "bos-form-mvc", new Object[0]), null);
		long start = System.currentTimeMillis();
		StringBuilder builder = new StringBuilder();
		String fullPath = (String) map.get("fullPath");
		// The full path is stored on the current context before either attempt runs, so both print
		// paths see it.
		RequestContext.get().setClientFullContextPath(fullPath);
		try {
			// A failure here only adds its message to the error text. The trailing newline keeps
			// it apart from a later new-template message.
			String oldPdfUrl = this.printOldTpl(map);
			result.put("oldPdfUrl", oldPdfUrl);
		} catch (Exception e) {
			log.error(e);
			builder.append(e.getMessage()).append("\n");
		}
		try {
			String newPdfUrl = this.printNewTpl(map);
			result.put("newPdfUrl", newPdfUrl);
		} catch (Exception e) {
			log.error(e);
			builder.append(e.getMessage());
		}
		// Any collected message marks the whole result unsuccessful even if one URL was produced,
		// and success is sent as the string "true" or "false". A path that returned null still
		// puts its key with a null value.
		final String errMsg = builder.toString();
		if (StringUtils.isNotBlank(errMsg)) {
			result.put("error", errMsg);
			result.put("success", "false");
		} else {
			result.put("success", "true");
		}
		long end = System.currentTimeMillis();
		log.info(String.format("工号%s进行打印所需时间：%sms", rc.getUserId(), (end - start)));
		feedbackCustomdata(result);
	}

	private String printNewTpl(Map<String, Object> param) {
		@SuppressWarnings("rawtypes")
		List<Map> list = new ArrayList<>();
		// Explicit jobs take priority; the default template is used only when no jobs JSON is
		// present.
		Object printjobs = param.get("newPrintJobs");
		String defaultTplId = (String) param.get("newDefaultTplId");
		if (StringUtils.isNotBlank(printjobs)) {
			List<PrintJob> printJobs = SerializationUtils.fromJsonStringToList((String) printjobs, PrintJob.class);
			// Each job becomes one request map, and all of them are sent in a single remote call.
			for (PrintJob job : printJobs) {
				Map map = new HashMap();
				map.put("pkIds", job.getBillIds());
				map.put("formId", job.getFormId());
				map.put("pageId", job.getPageId());
				map.put("tplId", job.getTemplateId());
				map.put("printType", "billForm");
				map.put("workFlowParams", job.getWorkFlowParams());
				list.add(map);
			}
		} else if (StringUtils.isNotBlank(defaultTplId) && StringUtils.isNotBlank(param.get("printdataprovidertype"))) {
			// as for old templates, the default template prints only a report, query list or dynamic form's
			// preview (a bill or list preview sends its jobs)
			Map map = new HashMap();
			List pkIds = new ArrayList();
			if (StringUtils.isNotBlank(param.get("pkids"))) {
				// pkids comes as JSON text (as the old-template branch reads it), or as a list
				Object pkids = param.get("pkids");
				pkIds = pkids instanceof List ? (List<Object>) pkids
						: SerializationUtils.fromJsonStringToList((String) pkids, Object.class);
			}
			map.put("pkIds", pkIds);
			map.put("tplId", defaultTplId);
			map.put("printType", param.get("printdataprovidertype"));
			map.put("pageId", param.get("pageid"));
			map.put("formId", param.get("formid"));
			list.add(map);
		}

		// With no jobs and no usable default template there is nothing to print, and newPdfUrl is
		// reported as null.
		if (list.isEmpty()) {
			return null;
		}
		String lang = (String) param.get("lang");
		if (StringUtils.isBlank(lang)) {
			lang = RequestContext.get().getLang().toString();
		}
		String appId = "svc-print";
		// When the lookup for svc-print does not resolve to svc-print itself, the call goes to the
		// app that owns the first request's form. For example, jobs for forms A then B are all
		// sent to A's app.
		if(!StringUtils.equals(appId, ServiceLookup.getServiceAppId(appId))) {
			String formId =(String)list.get(0).get("formId");
			FormService formService = ServiceFactory.getService(FormService.class);
			appId = formService.getAppId(formId);
		}
		return (String)DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintBusinessService", "createPdfUrl", new Object[]{list,lang});
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	private String printOldTpl(Map<String, Object> map){
		String pdfUrl = null;
		Object printjobs = map.get("oldPrintJobs");
		// Serialized jobs are printed as one batch. Otherwise a default template id is required,
		// and an unrecognized provider type yields null.
		if (StringUtils.isNotBlank(printjobs)) {
			List<PrintJob> printJobs = SerializationUtils.fromJsonStringToList((String) printjobs, PrintJob.class);
			pdfUrl = PrintServiceHelper.createPdfUrl(printJobs);
		} else {
			String type = (String) map.get("printdataprovidertype");
			String pageid = (String) map.get("pageid");
			String formid = (String) map.get("formid");
			String defaulttemplateid = (String) map.get("oldDefaultTplId");
			if (StringUtils.isBlank(defaulttemplateid)) {
				return null;
			}
			if ("report".equals(type)) {
				// A report preview gets its query parameter from the ReportView that the session
				// holds for pageid.
				PrintMetadata pMeta = (PrintMetadata) MetadataDao.readMeta(defaulttemplateid, MetaCategory.Form);

				MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formid);
				IPrintDataProvider provider = createDataProvider("report", pageid, mainEntityType, pMeta);
				ReportView rptFormView = (ReportView) SessionManager.getCurrent().getView(pageid);

				provider.setQueryParam(rptFormView.getQueryParam());

				// The PDF call takes the template's number, looked up from its id, rather than the
				// id itself.
				String tplFromId = MetadataDao.getNumberById(defaulttemplateid);

				pdfUrl = PrintServiceHelper.createPdfUrl(pageid, formid, tplFromId, "", provider);
			} else if ("querylist".equals(type)) {
				// A query list takes its entity type from the open list view's model rather than
				// from formid, and prints only the given primary keys.
				FormView formView = (FormView) SessionManager.getCurrent().getView(pageid);
				ListView listformView = (ListView) formView;
				ListModel listModel = (ListModel) listformView.getListModel();
				MainEntityType entityType = (MainEntityType) listModel.getDataEntityType();

				String tplFromId = MetadataDao.getNumberById(defaulttemplateid);

				PrintMetadata pMeta = (PrintMetadata) MetadataDao.readMeta(defaulttemplateid, MetaCategory.Form);
				IPrintDataProvider provider = createDataProvider("querylist", pageid, entityType, pMeta);
				Object pkids = map.get("pkids");
				@SuppressWarnings("unchecked")
				List<Object> pkIds = pkids instanceof List ? (List<Object>) pkids
						: SerializationUtils.fromJsonStringToList((String) pkids, Object.class);
				provider.setPkIds(pkIds);

				pdfUrl = PrintServiceHelper.createPdfUrl(pageid, formid, tplFromId, "", provider);
			} else if ("dynamic".equals(type)) {

				String tplFromId = MetadataDao.getNumberById(defaulttemplateid);

				PrintMetadata pMeta = (PrintMetadata) MetadataDao.readMeta(defaulttemplateid, MetaCategory.Form);

				MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formid);
				IPrintDataProvider provider = createDataProvider("dynamic", pageid, mainEntityType, pMeta);

				pdfUrl = PrintServiceHelper.createPdfUrl(pageid, formid, tplFromId, "", provider);

			}
		}
		return pdfUrl;
	}

	private IPrintDataProvider createDataProvider(String type, String pageId, MainEntityType entityType,
			PrintMetadata printMeta) {
		List<Map<String, Object>> pluginMap = new ArrayList();
		// Only enabled plugins are collected. The list decides whether custom fields are scanned;
		// when none are enabled the scan is skipped and customFields stays null.
		for (Plugin p : printMeta.getRootAp().getPlugins()) {
			if (p.isEnabled()) {
				Map<String, Object> mp = new HashMap(1);
				mp.put("type", p.getType());
				mp.put("className", p.getClassName());
				pluginMap.add(mp);
			}
		}
		Map<String, Set<String>> customFields = null;
		if (!pluginMap.isEmpty()) {
			FieldScanner fieldScanner = new FieldScanner(printMeta);
			customFields = fieldScanner.scanCustomFields();
		}

		String inteValue = printMeta.getRootAp().getInteFormat();
		// Without an integration format the id stays 0. With one, its JSON must carry id as a
		// numeric string; for example, {"id":"123"} gives 123.
		Long intePkid = Long.valueOf(0L);
		if (inteValue != null) {
			Map<String, Object> inteFormat = (Map<String, Object>) SerializationUtils.fromJsonString(inteValue,
					Map.class);
			intePkid = Long.valueOf((String) inteFormat.get("id"));
		}
		Map<String, DynamicObjectType> allEntities = new HashMap();
		allEntities.putAll(entityType.getAllEntities());
		// Print metadata types are added second, so on a duplicate key they replace the entity's
		// own type.
		allEntities.putAll(printMeta.getDynamicObjectTypes());
		IPrintDataProvider provider = PrintDataProviderFactory.createProvider(type);
		provider.setInteFormatId(intePkid);
		provider.setPageId(pageId);
		provider.setMainEntityType(entityType);
		provider.setCustomFieldsMap(customFields);
		provider.setCustomDynamicObjectTypes(allEntities);
		return provider;
	}
}
