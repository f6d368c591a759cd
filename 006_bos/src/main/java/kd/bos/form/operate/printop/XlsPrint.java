/*
 * Exports the print jobs of a bill, list or dynamic form as an Excel file and opens its download
 * link in the view. Before the operation runs, the print type is forced to preview. Dynamic forms
 * skip the parent's pre-checks, and when showSelectPrintForm is set the operation returns at once.
 * downloadXls rejects reports, query-entity lists, empty job lists and jobs on type B templates.
 * It then builds the file in the print language and restores the caller's language afterward.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;

public class XlsPrint extends AbstractPrint {
	
	private static final Log log = LogFactory.getLog(XlsPrint.class);
	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		// This is set before the dynamic-form check so it applies on both paths.
		printTypes = PrintTypes.Preview;
		if (isDynamicForm()) {
			// 动态表单暂时不支持选择模板
			return true;
		}
		return super.beforeInvokeOperation(opResult);
	}

	@Override
	protected OperationResult invokeOperation() {
		// 选择模板时
		if (showSelectPrintForm) {
			// The selection dialog takes over, and an empty result is returned without exporting.
			return new OperationResult();
		}

		return downloadXls();
	}
	
	private OperationResult downloadXls() {
		OperationResult result = new OperationResult();
		IFormView formview = this.getView();
		try {
			if (formview instanceof IReportView) {
				String message = ResManager.loadKDString("报表暂未提供导出Excel功能。", "Print_0", BOS_FORM_BUSINESS, new Object[0]);
				result.setMessage(message);
				result.setSuccess(false);
				return result;
			} else if (formview instanceof IListView) {
				// The list view is fetched again from the session by page id to reach its list
				// model and entity type.
				FormView formView = (FormView) SessionManager.getCurrent().getView(formview.getPageId());
				ListView listformView = (ListView)formView;
				ListModel listModel = (ListModel) listformView.getListModel();
				MainEntityType entityType = (MainEntityType) listModel.getDataEntityType();
				if (entityType instanceof QueryEntityType) {
					String message = ResManager.loadKDString("查询实体暂未提供导出Excel功能。", "Print_1", BOS_FORM_BUSINESS, new Object[0]);
					result.setMessage(message);
					result.setSuccess(false);
					return result;
				}
			}
			
			// The paging and margin flags reach the Excel builder through this map.
			Map<String, Object> para = new HashMap<>(2);
			para.put("turnoffpaging", this.turnOffPaging);
			para.put("removemargin", this.removeMargin);
			
			// The helper returns true only when no job uses a type "B" template. Any such job
			// blocks the export.
			// a dynamic form skips the job building: nothing to export
			if (getPrintJobs() == null || getPrintJobs().isEmpty()) {
				String message = ResManager.loadKDString("没有需要打印的数据。", "PrintPreview_0", BOS_FORM_BUSINESS, new Object[0]);
				this.getView().showTipNotification(message);
				result.setMessage(message);
				result.setSuccess(false);
				return result;
			}
			if (!isExistNewPrintJobs(getPrintJobs())) {
				String message = ResManager.loadKDString("新打印模板暂未提供导出Excel功能。", "Print_2", BOS_FORM_BUSINESS, new Object[0]);
				this.getView().showTipNotification(message);
				result.setMessage(message);
				result.setSuccess(false);
				return result;
			}

			// 打印语言
			Lang curLang = RequestContext.get().getLang();
			// The language is switched only when the print setting names one. The finally block
			// below restores the previous language even if building the file throws.
			String printLangStr = (String) this.getPrintSetting().get("printlang");
			if (StringUtils.isNotBlank(printLangStr)) {
				RequestContext.get().setLang(Lang.from(printLangStr));
			}

			// 生成Excel
			String xlsUrl;
			try {
				xlsUrl = PrintServiceHelper.createXlsUrl(this.getPrintJobs(), para);
			} finally {
				RequestContext.get().setLang(curLang);
			}
			// A blank link ends as a failure with no message shown.
			if (StringUtils.isBlank(xlsUrl)) {
				result.setSuccess(false);
				return result;
			}

			// 打开下载链接
			this.getView().openUrl(xlsUrl);
		} catch (KDException e) {
			result.setSuccess(false);
			log.error("打印预览报错: ", e);
			// Platform errors are shown to the user and end as a failed result, while any other
			// exception is logged and rethrown.
			formview.showErrMessage(e.getMessage(), "");
		} catch (Exception e) {
			result.setSuccess(false);
			log.error("打印预览报错: ", e);
			throw e;
		}
		return result;
	}

	private boolean isExistNewPrintJobs(List<PrintJob> printJobs) {
		List<Object> tplIds = printJobs.stream().map(item -> item.getTemplateId()).collect(Collectors.toList());
		// Loads the template management rows whose PRINTTPLID is one of the jobs' template ids,
		// then maps each printtplid_id to its type.
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_manageprinttpl",
				"id,type,printtplid_id", new QFilter[]{new QFilter("PRINTTPLID", "in", tplIds)});
		Map<String, String> config = new HashMap<>(16);
		for (DynamicObject obj : dynamicObjectMap.values()) {
			String type = obj.getString("type");
			String tplId = obj.getString("printtplid_id");
			config.put(tplId, type);
		}
		
		// 新打印模板（类型B）
		List<PrintJob> newPrintJobs = new ArrayList<>();
		for(PrintJob job : printJobs) {
			// A template with no management row gives a null type and does not count as new.
			// Example: jobs on templates T1 of type A and T2 of type B give a one-entry list, so
			// the method returns false.
			String type = config.get(job.getTemplateId());
			if ("B".equals(type)) {
				newPrintJobs.add(job);
			}
		}
		
		return newPrintJobs.isEmpty();
	}

	private boolean isDynamicForm() {
		boolean isDynamicForm = false;
		if (getView() instanceof IListView) {
			isDynamicForm = false;
		} else if (getView() instanceof IReportView) {
			isDynamicForm = false;
		} else if (getView() instanceof IMobileView) {
			isDynamicForm = false;
		} else if (getView() instanceof IBillView) {
			isDynamicForm = false;
		} else {
			// A view counts as a dynamic form only when it is none of a list, report, mobile or
			// bill view.
			isDynamicForm = true;
		}
		return isDynamicForm;
	}
}
