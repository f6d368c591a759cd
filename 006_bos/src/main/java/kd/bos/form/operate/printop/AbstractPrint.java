/*
 * Builds and checks print jobs for a print operation. Before the operation runs, it picks a
 * template and printer for each selected bill. After a successful run, it writes print logs and
 * raises print counts. beforeInvokeOperation collects primary keys from the current view and calls
 * buildPrintJobs, which chooses a strategy by view kind and by which settings exist: the user's
 * stored print setting, an enabled preference scheme, or bill type and manage-tool defaults. The
 * builders report problems by appending to the shared errorMsg buffer, and any text there fails
 * the operation. isBillPrintenable fills the bill type caches that PrintTemplateMatcher and
 * writePrintLog read later. Bills that match no filter condition collect in otherIds, which
 * switches the operation to a modal template-selection form.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.print.ComplexSettingItem;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.report.IReportView;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * The value in printTypes decides which extra checks apply. The over-100-bill confirmation only
 * applies to Preview, and the printer check only applies to Print. Export and other types get
 * neither.
 */
public abstract class AbstractPrint extends DefaultDynamicFormOperate {
	private static final Log log = LogFactory.getLog(AbstractPrint.class);
	/**
	 * Default bill status code treated as audited when the operate option supplies no custom audit
	 * value. It is also the value that selects exact single-code matching in isBillPrintenable.
	 */
	private static final String AUDIT = "C";
	private static final String FORMID_PRINTLOG = "bos_print_logs";
	private static final String FORMID_BILLTYPE = "bos_billtype";
	private static final String CFG_SUFFIX = "_printsetting";

	/**
	 * Bill type objects keyed by their primary key. isBillPrintenable fills this map, and it is
	 * handed to PrintTemplateMatcher so template matching can reuse the loaded bill types.
	 */
	protected Map<Long, DynamicObject> billTypeObjCache = new HashMap<>();

	/**
	 * Maps each bill primary key to its bill type id. It is filled by isBillPrintenable and read
	 * by PrintTemplateMatcher and by writePrintLog for the billtype column. A bill that never
	 * passed through isBillPrintenable gets a null billtype in its log row.
	 */
	protected Map<Object, Long> billidToBillTypeId = new HashMap<>();

	/**
	 * Collects every validation message while jobs are built. beforeInvokeOperation fails the
	 * operation whenever it is non-empty. Several builders stop early, or add no second message,
	 * once it already has text.
	 */
	protected StringBuilder errorMsg = new StringBuilder();
	protected PrintTypes printTypes;
	/**
	 * Last printer read from the user setting by getDefaultPrinter. It keeps its previous value,
	 * initially null, when no setting is stored.
	 */
	protected Object dPrinter;
	/**
	 * Per-operation cache of getTtplInManangeToolisenable results keyed by template id (0 missing,
	 * 1 enabled, 2 disabled). A template shared by many bills or conditions is therefore queried
	 * only once.
	 */
	private Map<String, Integer> templateStatusMap = new HashMap<>(16);
	/**
	 * Bill ids matched by no enabled filter condition when no 'other' condition exists. A
	 * non-empty list makes beforeInvokeOperation open the template-selection form for these ids.
	 */
	private List<Object> otherIds = new ArrayList<>();

	public List<Object> getOtherId() {
		return otherIds;
	}

	public void setOtherId(List<Object> otherIds) {
		this.otherIds = otherIds;
	}

	/**
	 * Returns the printerid from the user's print setting. With no stored setting it returns
	 * whatever dPrinter already holds.
	 */
	protected Object getDefaultPrinter() {
		Map<String, Object> printSetting = getPrintSetting();
		if (!printSetting.isEmpty()) {
			dPrinter = printSetting.get(PRINTERID);
		}

		return dPrinter;
	}

	/**
	 * When true, beforeInvokeOperation skips job building and validation and opens the
	 * template-selection form. afterInvokeOperation then writes no logs or counts.
	 */
	protected boolean showSelectPrintForm = false;

	protected boolean turnOffPaging = false;

	protected boolean removeMargin = false;
	/**
	 * Cached result of getDefaultTemplateId. Later calls overwrite it only when a step of the
	 * fallback chain finds a value.
	 */
	protected Object dTemplateId;

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> initParams) {
		super.initialize(initParams);
		// Operation parameters arrive under the 'parameter' key. Each flag present there is cast
		// to Boolean, so its value must be a Boolean. An absent key leaves the field at its
		// default false.
		Map<String, Object> parameters = (Map<String, Object>) initParams.get("parameter");
		if (parameters != null) {
			if (parameters.containsKey("showSelectPrintForm")) {// 是否展示并选择打印模板
				this.showSelectPrintForm = (Boolean) parameters.get("showSelectPrintForm");
			}
			if (parameters.containsKey("turnoffpaging")) {
				this.turnOffPaging = (Boolean) parameters.get("turnoffpaging");
			}
			if (parameters.containsKey("removemargin")) {
				this.removeMargin = (Boolean) parameters.get("removemargin");
			}
		}

	}

	// 默认的模板
	protected Object getDefaultTemplateId() {
		// Resolves the template in three steps, each used only if the previous one gave an empty
		// value: the user setting's templateid, then the enabled preference scheme's
		// defaulttemplate, then the enabled default template in the manage-print-template table
		// for this entity. Example: with no user setting and no scheme, the manage-tool default is
		// returned, or an empty string when none exists.
		Map<String, Object> printSetting = getPrintSetting();
		if (!printSetting.isEmpty()) {
			dTemplateId = printSetting.get(TEMPLATEID);
		}

		if (ObjectUtils.isEmpty(dTemplateId)) {
			DynamicObject preferenceScheme = getEnableScheme();
			if (preferenceScheme != null) {
				this.dTemplateId = preferenceScheme.get("defaulttemplate");

			}
		}

		if (ObjectUtils.isEmpty(dTemplateId)) {
			this.dTemplateId = getDefaulttplInManangeTool(getEntityTypeId());
		}
		return dTemplateId;
	}

	private static final String PRINTERID = "printerid";
	private static final String TEMPLATEID = "templateid";
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String BOS_NOTEPRINT = "bos-noteprint";
	private static final String BASESETTING = "basesetting";
	private static final String COMPLEXSETTING = "complexsetting";
	private static final String TEMPLATE = "template";
	private static final String ENABLE = "enable";
	private static final String PRINTTPLIDID = "printtplid.id";
	private static final String BAS_MANAGEPRINTTPL = "bas_manageprinttpl";

	/**
	 * Lazy cache for getPrintSetting. It stays empty when the user has no stored setting.
	 */
	private Map<String, Object> myPrintSetting = new HashMap<>(16);

	/**
	 * Loads the user's JSON print setting, stored under formId plus '_printsetting', once and
	 * keeps it in myPrintSetting. A blank stored value leaves the map empty, so the lookup repeats
	 * on the next call. The user id from the request context must parse as a long.
	 */
	protected Map<String, Object> getPrintSetting() {
		if (myPrintSetting.isEmpty()) {
			String configKey = getFormId() + CFG_SUFFIX;
			String userId = RequestContext.get().getUserId();
			String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), configKey);
			if (StringUtils.isNotBlank(settingData)) {
				myPrintSetting = SerializationUtils.fromJsonString(settingData, Map.class);
			}
		}
		return myPrintSetting;
	}

	public AbstractPrint() {
		super();
	}

	/**
	 * Jobs built by beforeInvokeOperation. afterInvokeOperation reads them for logs and counts,
	 * and showSelectPrintFormMethod forwards them to the selection form. The field stays null
	 * until beforeInvokeOperation builds them.
	 */
	private List<PrintJob> printJobs;

	protected List<PrintJob> getPrintJobs() {
		return printJobs;
	}

	/**
	 * Opens bos_selecttemplate modally with the entity id, the form caption and the bill ids to
	 * print. When otherIds is non-empty, only those unmatched ids are sent. The already built jobs
	 * are also passed, split into old-style and new-style template lists, and a prompt text is
	 * added.
	 */
	private void showSelectPrintFormMethod() {
		String entityId = getEntityTypeId();
		List<Object> pkids = getPKIds();
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setFormId("bos_selecttemplate");
		param.setCustomParam("formid", entityId);
		param.setCustomParam("jobname", this.getView().getFormShowParameter().getFormConfig().getCaption()
				.getLocaleValue());
		if (!otherIds.isEmpty()) {
			pkids = otherIds;
			if (printJobs != null && !printJobs.isEmpty()) {
				Map<String, List<PrintJob>> classifyPrintJob = classifyPrintJob(printJobs);
				List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
				if (!oldPrintJobs.isEmpty()) {
					param.setCustomParam("oldPrintJobs", SerializationUtils.toJsonString(oldPrintJobs));
				}
				List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
				if (!newPrintJobs.isEmpty()) {
					param.setCustomParam("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
				}
			}

			String text = "";
			// One selected bill gets the prompt that the print conditions did not match. Several
			// bills get the batch prompt that some bills do not meet the conditions.
			if (getPKIds().size() == 1) {
				text = ResManager.loadKDString("由于打印条件未匹配成功，请选择打印模板。", "AbstractPrint_0", BOS_FORM_BUSINESS);
			} else {
				text = ResManager.loadKDString("批量打印时，存在不满足条件的数据，请选择打印模板。", "AbstractPrint_0", BOS_FORM_BUSINESS);
			}
			param.setCustomParam("text", text);
		}

		// Templates whose filter condition excluded some selected bills, collected by
		// getPrintJobByFilter, are passed as a JSON list.
		param.setCustomParam("invisibleFilterTemplateId",
				SerializationUtils.toJsonString(getInvisibleFilterTemplateId()));
		param.setCustomParam("pkids", pkids);
		// Export to Excel keeps its own type. Every other operation type opens the form in preview
		// mode.
		if ("printexportexcel".equals(this.getType())) {
			param.setCustomParam("type", "printexportexcel");
		} else {
			param.setCustomParam("type", "printpreview");
		}
		getView().showForm(param);
	}

	/**
	 * 根据是否新打印模版，将打印任务分类
	 */
	protected Map<String, List<PrintJob>> classifyPrintJob(List<PrintJob> printJobs) {
		// Looks up each job's template in bos_manageprinttpl and builds a map from template id to
		// type. Jobs whose template row has type 'B' go to newPrintJobs. All others, including
		// templates with no row at all, go to oldPrintJobs. Both keys are present in the result,
		// possibly with empty lists.
		List<Object> tplIds = printJobs.stream().map(item -> item.getTemplateId()).collect(Collectors.toList());
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bos_manageprinttpl",
				"id,type,printtplid_id", new QFilter[] { new QFilter("PRINTTPLID", "in", tplIds) });
		Map<String, String> config = new HashMap<>(16);
		for (DynamicObject obj : dynamicObjectMap.values()) {
			String type = obj.getString("type");
			String tplId = obj.getString("printtplid_id");
			config.put(tplId, type);
		}
		List<PrintJob> oldPrintJobs = new ArrayList<>();
		List<PrintJob> newPrintJobs = new ArrayList<>();
		for (PrintJob job : printJobs) {
			String type = config.get(job.getTemplateId());
			if ("B".equals(type)) {
				newPrintJobs.add(job);
			} else {
				oldPrintJobs.add(job);
			}
		}
		Map<String, List<PrintJob>> result = new HashMap<>();
		result.put("oldPrintJobs", oldPrintJobs);
		result.put("newPrintJobs", newPrintJobs);
		return result;
	}

	private List<String> invisibleFilterTemplateId = new ArrayList<>();

	private List<String> getInvisibleFilterTemplateId() {
		return invisibleFilterTemplateId;
	}

	@Override
	protected boolean beforeInvokeOperation(OperationResult opResult) {
		// A failed base check returns before any print work is done.
		boolean baseResult = super.beforeInvokeOperation(opResult);
		if (!baseResult) {
			return baseResult;
		}
		if (!showSelectPrintForm) {
			// Report views carry no primary keys, so the no-data and over-100 checks are skipped
			// for them.
			boolean isPrintReport = false;
			if ((getView() instanceof IReportView)) {
				isPrintReport = true;
			}
			List<Object> pkids = getPKIds();
			// A null or empty key list on a non-report view fails the operation and shows a tip.
			boolean isNoPrintData = !isPrintReport && (pkids == null || pkids.size() == 0);
			if (isNoPrintData) {// 没有可打印的数据
				opResult.setSuccess(false);
				opResult.setMessage(ResManager.loadKDString("没有数据需要打印.", "AbstractPrint_1", BOS_FORM_BUSINESS));

				getView().showTipNotification(ResManager.loadKDString("没有数据需要打印.", "AbstractPrint_1", BOS_FORM_BUSINESS));
				return false;
			}

			// 超过100张校验
			boolean isConfirm = "MessageCallBackType".equals(this.getParameter().get("sourceName"));
			if (!isConfirm) {
				// Only Preview of more than 100 bills asks for confirmation. Exactly 100 bills
				// proceed without asking.
				boolean isNeedCofirm = !isPrintReport && this.printTypes == PrintTypes.Preview && pkids.size() > 100;
				if (isNeedCofirm) {
					String confirmTip = ResManager.loadKDString("您选择的单据已经超过100张，打印可能会有较长时间等待，是否继续？", "AbstractPrint_2",
							BOS_FORM_BUSINESS);
					ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);
					getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, getConfirmTypes(), confirmCallBacks);
					return false;
				}
			}

			// Builders may append to errorMsg and otherIds as side effects. The checks below read
			// both.
			printJobs = buildPrintJobs(pkids);
			// Unmatched bills switch the operation to manual template selection. Setting the flag
			// also keeps afterInvokeOperation from logging this run.
			if (!otherIds.isEmpty()) {
				showSelectPrintForm = true;
				showSelectPrintFormMethod();
				return false;
			}
			// A job without a template, or no job at all, gets the mobile- or PC-specific 'no
			// template set' message. This happens only if no builder has already explained the
			// problem.
			boolean hasEmptyTemplate = printJobs.stream().anyMatch(p -> StringUtils.isBlank((Object) p.getTemplateId()));
			if (errorMsg.length() == 0 && (hasEmptyTemplate || printJobs.isEmpty())) {
				if (this.getView() instanceof IMobileView) {
					errorMsg.append(ResManager.loadKDString("没有设置打印模板，请通过“打印设置”设置。", "AbstractPrint_3", BOS_NOTEPRINT));
				} else {
					errorMsg.append(ResManager.loadKDString("没有设置打印模板，请在“打印”->“设置”中进行设置。", "AbstractPrint_4", BOS_NOTEPRINT));
				}

			}

			// Each distinct template id is checked once against the manage tool. The first missing
			// template adds the deleted-template message and stops the loop.
			if (errorMsg.length() == 0) {// 检查模板是否已被删除
				List<Object> tpls = printJobs.stream().map(pj -> pj.getTemplateId()).collect(Collectors.toList());
				HashSet<Object> hash = new HashSet<Object>(tpls);
				for (Iterator<Object> it = hash.iterator(); it.hasNext();) {
					boolean isExist = isExistTplInManangeTool(it.next());
					if (!isExist) {
						errorMsg.append(ResManager.loadKDString("打印模板已被删除，请在“打印”->“设置”中重新设置。", "AbstractPrint_5",
								BOS_NOTEPRINT));// 在打印管理工具中已被删除
						break;
					}
				}
			}
			// Only direct printing needs a printer. Preview and export accept jobs without a
			// printer id.
			if (errorMsg.length() == 0 && printTypes == PrintTypes.Print) {
				boolean hasEmptyPrinter = printJobs.stream().anyMatch(p -> StringUtils.isBlank((Object) p.getPrinterId()));
				if (hasEmptyPrinter) {
					errorMsg.append(ResManager.loadKDString("没有设置打印机，请在“打印”->“设置”中进行设置。", "AbstractPrint_6", BOS_NOTEPRINT));
				}
			}

			if (errorMsg.length() == 0) {
			}

			// Any collected message fails the operation and is shown as a tip.
			if (errorMsg.length() > 0) {
				opResult.setSuccess(false);
				opResult.setMessage(errorMsg.toString());
				getView().showTipNotification(errorMsg.toString());
				return false;
			}
		} else {
			// With showSelectPrintForm already set by the init parameters, the form opens and
			// execution continues to the success check below without building jobs.
			showSelectPrintFormMethod();
		}
		// The result may already have been marked failed elsewhere. In that case the
		// rights-failure handling runs and false is returned.
		if (!(opResult.isSuccess())) {
			doFailCheckRight(opResult);
			opResult.setSuccess(false);
			this.getOperateLog().info("FormOperate.beforeInvokeOperation: no right return");
			return false;
		}
		return true;
	}

	@Override
	protected void afterInvokeOperation(OperationResult opResult) {
		// Logs and counts are written only after a successful run that actually built jobs. Print
		// logs are written only for entities with a bill type. The number of log rows per bill is
		// what currentPrintCount reads for the maximum print count rule.
		// no jobs were built when the base checks were skipped (a dynamic form's preview or export)
		if (opResult.isSuccess() && !this.showSelectPrintForm && printJobs != null) {
			boolean isContainBillType = isContainBillType();
			if (isContainBillType) {
				writePrintLog(printJobs);
			}

			updatePrintCountField(printJobs);
		}

		// The base handling runs whether or not logs and counts were written.
		super.afterInvokeOperation(opResult);
	}

	/**
	 * Strategy order: a mobile view uses the mobile setting, and a report view uses the default
	 * printer and template. Any other view uses a usable user setting first, then an enabled
	 * preference scheme, then bill type and manage-tool defaults.
	 */
	private List<PrintJob> buildPrintJobs(List<Object> pkids) {
		List<PrintJob> myjobs;
		if (this.getView() instanceof IMobileView) {
			myjobs = buildPrintJobsForMobile(pkids);
		} else if (this.getView() instanceof IReportView) {
			myjobs = buildRptPrintJobs();// 报表打印使用默认打印机和默认模板
		} else {
			boolean isExistUserSetting = isExistUserSetting();
			if (isExistUserSetting) {
				myjobs = buildPrintJobsForPC(pkids);
			} else {
				DynamicObject scheme = getEnableScheme();
				if (scheme != null) {
					myjobs = buildJobsByScheme(pkids, scheme);
				} else {
					myjobs = buildJobsByDefault(pkids);
				}
			}
		}
		return myjobs;
	}

	@SuppressWarnings("unchecked")
	private boolean isExistUserSetting() {
		boolean isExistUserSetting = false;
		Map<String, Object> printSetting = getPrintSetting();
		if (printSetting.containsKey(TEMPLATEID) && StringUtils.isNotBlank(printSetting.get(TEMPLATEID))) {
			isExistUserSetting = true;
		}
		if (!isExistUserSetting && printSetting.containsKey(BASESETTING)) {
			Object baseSetting = printSetting.get(BASESETTING);
			// 基础设置
			if (!ObjectUtils.isEmpty(baseSetting)) {
				isExistUserSetting = true;
			}
		}

		if (!isExistUserSetting && printSetting.containsKey(COMPLEXSETTING)) {
			Object complexSetting = printSetting.get(COMPLEXSETTING);
			if (!ObjectUtils.isEmpty(complexSetting)) {
				List<ComplexSettingItem> objs;
				if (complexSetting instanceof String) {
					objs = SerializationUtils.fromJsonStringToList(complexSetting.toString(), ComplexSettingItem.class);
				} else {
					objs = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(complexSetting),
							ComplexSettingItem.class);
				}
				isExistUserSetting = objs.stream().anyMatch(ComplexSettingItem::isEnable);
			}
		}
		return isExistUserSetting;
	}

	/**
	 * Produces at most one job, with no bill ids, tied to the page id. An empty default template
	 * yields an empty list, which beforeInvokeOperation reports as a missing template.
	 */
	private List<PrintJob> buildRptPrintJobs() {
		List<PrintJob> mjobs = new ArrayList<>();
		String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
		Object defaultPrinter = this.getDefaultPrinter();
		Object defaultTemplateId = getDefaultTemplateId();
		if (StringUtils.isNotBlank(defaultTemplateId)) {// 有打印模板才能打印
			PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());// PKIDS 无需使用
			jb.setPrinterId(defaultPrinter);
			jb.setTemplateId(defaultTemplateId);
			jb.setName(caption);
			mjobs.add(jb);
		}

		return mjobs;
	}

	@SuppressWarnings("unchecked")
	private List<PrintJob> buildPrintJobsForMobile(List<Object> pkids) {
		List<PrintJob> mjobs = new ArrayList<>();
		Map<String, Object> printSetting = getPrintSetting();
		if (printSetting != null) {
			Object defaultPrinter = printSetting.get(PRINTERID);
			Object defaultTemplate = printSetting.get(TEMPLATE);
			Object defaultTemplateId = printSetting.get(TEMPLATEID);

			Object selectTpl = printSetting.get("selecttpl");// 旧配置的存储名
			if (StringUtils.isBlank(defaultTemplateId)) {
				if (StringUtils.isBlank(defaultTemplate)) {
					defaultTemplate = selectTpl;
				}
				if (StringUtils.isNotBlank(defaultTemplate)) {
					Object templateId = MetadataDao.getIdByNumber(defaultTemplate.toString(), MetaCategory.Form);
					defaultTemplateId = templateId;
				}
			}
			String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
			PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
			jb.setBillIds(pkids);
			jb.setPrinterId(defaultPrinter);
			jb.setTemplateId(defaultTemplateId);
			jb.setName(caption);
			mjobs.add(jb);
		}
		return mjobs;
	}

	@SuppressWarnings("unchecked")
	private List<PrintJob> buildPrintJobsForPC(List<Object> pkids) {// 有用户打印设置时使用
		List<PrintJob> pcJobs = new ArrayList<>();

		Map<String, Object> printSetting = getPrintSetting();

		Object defaultPrinter = printSetting.get(PRINTERID);
		Object defaultTemplateId = printSetting.get(TEMPLATEID);

		Object defaultTemplate = printSetting.get(TEMPLATE);
		Object selectTpl = printSetting.get("selecttpl");// 旧配置的存储名

		Object complexSettingJson = printSetting.get(COMPLEXSETTING);
		Object baseSetting = printSetting.get(BASESETTING);

		List<ComplexSettingItem> objs = new ArrayList<>();
		boolean hasEnableComplexSetting = false;// 是否启用了高级设置
		if (!ObjectUtils.isEmpty(complexSettingJson)) {
			if (complexSettingJson instanceof String) {
				objs = SerializationUtils.fromJsonStringToList(complexSettingJson.toString(), ComplexSettingItem.class);
			} else {
				objs = SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(complexSettingJson),
						ComplexSettingItem.class);
			}
			hasEnableComplexSetting = objs.stream().anyMatch(p -> p.isEnable());
		}

		// Workflow parameters stay null for jobs built from the user setting. Only scheme jobs
		// carry them.
		Map<String, Object> wfParams = null;// 工作流参数
		if (hasEnableComplexSetting) {
			// Only enabled items that have a template become conditions. This can include an
			// enabled 'other' item (filtertype 2) with a template.
			List<ComplexSettingItem> availableFilterSetting = objs.stream()
					.filter(p -> p.isEnable() && StringUtils.isNotBlank(p.getFiltertemplateid()))
					.collect(Collectors.toList());
			if (!availableFilterSetting.isEmpty()) {
				pcJobs = getPrintJobByFilter(pkids, availableFilterSetting, wfParams);
				// No job and no specific message yet: the explanation depends on whether an
				// 'other' item exists and whether it has a template. The search covers all complex
				// items, enabled or not.
				if (pcJobs.isEmpty() && errorMsg.length() == 0) {
					Optional<ComplexSettingItem> other = objs.stream().filter(o -> o.getFiltertype() == 2).findFirst();
					if (other.isPresent()) {
						ComplexSettingItem item = other.get();
						if (StringUtils.isBlank(item.getFiltertemplateid())) {// 其它 模版为空
							errorMsg.append(ResManager.loadKDString(
									"所选单据不符合过滤条件， 并且类型为【其它】的条件没有设置打印模板。请检查单据或重新设置【打印设置】。", "AbstractPrint_7",
									"bos-form-business"));
						} else {
							errorMsg.append(ResManager.loadKDString("所选单据不符合过滤条件，已被过滤。请检查单据或打印设置。", "AbstractPrint_8",
									"bos-form-business"));
						}
					} else {
						errorMsg.append(ResManager.loadKDString("所选单据不符合过滤条件，已被过滤。请检查单据或打印设置。", "AbstractPrint_8",
								"bos-form-business"));
					}
				}
			} else {// 没有可用的条件，却打开了高级设置
				errorMsg.append(ResManager.loadKDString("已启用打印的高级设置，但未设置打印模板，请到【打印设置】-【高级】中重新设置。", "AbstractPrint_9",
						"bos-form-business"));
			}
			// Returning here means the base setting and the default template are never tried while
			// any complex item is enabled.
			return pcJobs;
		}

		if (!ObjectUtils.isEmpty(baseSetting)) {
			boolean isContainBillType = isContainBillType();
			if (isContainBillType) {
				// getPrintenablePKIds may append audit or print-count messages. Any message ends
				// the PC build with no jobs.
				List<Object> printenablePKIds = getPrintenablePKIds();
				if (errorMsg.length() != 0) {
					return pcJobs;
				}
				if (!printenablePKIds.isEmpty()) {
					pcJobs = getPrintJobByBillType(printenablePKIds);
				}
				if (!pcJobs.isEmpty()) {// 直接返回，有可能没有打印模板（无效的单据类型设置）
					return pcJobs;
				}
			}
		}

//获取打印模板id
		if (StringUtils.isBlank(defaultTemplateId)) {
			if (StringUtils.isBlank(defaultTemplate)) {
				defaultTemplate = selectTpl;
			}
			if (StringUtils.isNotBlank(defaultTemplate)) {
				Object templateId = MetadataDao.getIdByNumber(defaultTemplate.toString(), MetaCategory.Form);
				defaultTemplateId = templateId;
			}
		}

		if (StringUtils.isNotBlank(defaultTemplateId)) {

			// Example: status 1 builds one job over the print-enabled ids with the user's printer.
			// Status 0 or 2 only adds a message if none exists yet, leaving pcJobs empty.
			int result = getTtplInManangeToolisenable((String) defaultTemplateId);
			if (result == 1) {
				String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
				// Bills that fail the audit or print-count rules are dropped here, and their
				// messages remain in errorMsg for beforeInvokeOperation.
				List<Object> printenablePKIds = getPrintenablePKIds();
				PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
				jb.setBillIds(printenablePKIds);
				jb.setPrinterId(defaultPrinter);
				jb.setTemplateId(defaultTemplateId);
				jb.setName(caption);
				pcJobs.add(jb);
			} else if (result == 0) {
				if (errorMsg.length() == 0) {
					errorMsg.append(ResManager.loadKDString("当前模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_10",
							"bos-form-business"));
				}
			} else {
				if (errorMsg.length() == 0) {
					errorMsg.append(ResManager.loadKDString("当前模板已为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_11",
							"bos-form-business"));
				}
			}

		}

		return pcJobs;
	}

	private List<PrintJob> getPrintJobByFilter(List<Object> pkids, List<ComplexSettingItem> objs,
			Map<String, Object> wfParams) {
		// Every filter job built through this overload uses the user's default printer.
		return getPrintJobByFilter(pkids, objs, wfParams, this.getDefaultPrinter());
	}

	private List<PrintJob> getPrintJobByFilter(List<Object> pkids, List<ComplexSettingItem> objs,
			Map<String, Object> wfParams, Object defaultPrinter) {
		// Each enabled condition of filtertype 1 with condition text yields one job holding the
		// selected bills that satisfy it. A bill that matches two conditions therefore appears in
		// two jobs. Afterwards, bills matched by no job go to an 'other' job (filtertype 2 with an
		// enabled template). When no 'other' item exists, they go to otherIds for manual selection
		// instead.
		List<PrintJob> fJobs = new ArrayList<>();
		String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
		String entityTypeId = getEntityTypeId();
		MainEntityType dt = EntityMetadataCache.getDataEntityType(entityTypeId);
		for (Iterator<ComplexSettingItem> iterator = objs.iterator(); iterator.hasNext();) {
			ComplexSettingItem item = iterator.next();

			if (StringUtils.isNotBlank(item.getFiltercondition()) && item.getFiltertype() == 1) {
				int result = 1;
				// Template status is cached across conditions. A deleted (0) or disabled (2)
				// template adds a message and skips the condition without querying any bills.
				if (this.templateStatusMap.containsKey(item.getFiltertemplateid())) {
					result = this.templateStatusMap.get(item.getFiltertemplateid());
				} else {
					result = getTtplInManangeToolisenable(item.getFiltertemplateid());
					this.templateStatusMap.put(item.getFiltertemplateid(), result);
				}
				if (0 == result) {// 模版已被删除
					errorMsg.append(ResManager.loadKDString("当前条件设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_12",
							"bos-form-business"));
					continue;
				} else if (2 == result) {// 模版禁用状态
					errorMsg.append(ResManager.loadKDString("当前条件设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_13",
							"bos-form-business"));
					continue;
				}

				FilterCondition filterCondition = null;
				// The stored condition may be JSON text or an already parsed structure. Either
				// form is turned into a FilterCondition.
				if (item.getFiltercondition() instanceof String) {
					filterCondition = SerializationUtils.fromJsonString(item.getFiltercondition().toString(),
							FilterCondition.class);
				} else {
					filterCondition = SerializationUtils.fromJsonString(
							SerializationUtils.toJsonString(item.getFiltercondition()), FilterCondition.class);
				}

				FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
				filterBuilder.setTimeService((ITimeService) getView().getService(ITimeService.class));
				filterBuilder.setUserService((IUserService) getView().getService(IUserService.class));
				filterBuilder.buildFilter(true);
				String pkName = dt.getPrimaryKey().getName();
				// The condition is combined with a primary-key 'in' filter, so only the selected
				// bills are loaded and tested against it.
				QFilter[] filters = { filterBuilder.getQFilter(), new QFilter(pkName, "in", pkids) };
				Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(entityTypeId, filters);
				if (filterObjs.size() > 0) {
					PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
					List<Object> pkIds = new ArrayList<>(filterObjs.keySet());
					jb.setBillIds(pkIds);
					jb.setPrinterId(defaultPrinter);
					jb.setTemplateId(item.getFiltertemplateid());
					jb.setName(caption);
					jb.setWorkFlowParams(wfParams);
					fJobs.add(jb);
				}

				// Example: 5 selected bills with 3 matches gives a job of 3 bills. The template is
				// also recorded as one whose condition filtered some bills out.
				if (filterObjs.size() < pkids.size()) {// 当前条件有不可打印的单据
					invisibleFilterTemplateId.add(item.getFiltertemplateid());
				}
			}

		}
		// The 'other' item is searched in the list passed in, so it only applies when the caller
		// kept it there.
		Optional<ComplexSettingItem> other = objs.stream().filter(o -> o.getFiltertype() == 2).findFirst();
		if (other.isPresent()) {
			ComplexSettingItem item = other.get();
			if (StringUtils.isNotBlank(item.getFiltertemplateid())) {
				int result = 1;
				if (this.templateStatusMap.containsKey(item.getFiltertemplateid())) {
					result = this.templateStatusMap.get(item.getFiltertemplateid());
				} else {
					result = getTtplInManangeToolisenable(item.getFiltertemplateid());
					this.templateStatusMap.put(item.getFiltertemplateid(), result);
				}
				if (0 == result) {// 模版已被删除
					errorMsg.append(ResManager.loadKDString("当前条件设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_12",
							"bos-form-business"));
				} else if (2 == result) {// 模版禁用状态
					errorMsg.append(ResManager.loadKDString("当前条件设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_13",
							"bos-form-business"));
				} else {
					// Example: ids A, B and C with a condition job holding A leave B and C for the
					// 'other' job. Each id is checked against every job's bill list.
					List<Object> otherMatchIds = new ArrayList<>();
					for (int i = 0; i < pkids.size(); i++) {
						Object id = pkids.get(i);
						boolean isMatch = fJobs.stream().anyMatch(p -> p.getBillIds().contains(id));
						if (!isMatch) {// 不满足过滤条件
							otherMatchIds.add(id);
						}
					}
					if (!otherMatchIds.isEmpty()) {
						PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
						jb.setBillIds(otherMatchIds);
						jb.setPrinterId(defaultPrinter);
						jb.setTemplateId(item.getFiltertemplateid());
						jb.setName(caption);
						fJobs.add(jb);
					}
				}
			}
		} else {
			// Without an 'other' item, ids matched by no job are appended to otherIds. That makes
			// beforeInvokeOperation open the template-selection form.
			for (int i = 0; i < pkids.size(); i++) {
				Object id = pkids.get(i);
				boolean isMatch = fJobs.stream().anyMatch(p -> p.getBillIds().contains(id));
				if (!isMatch) {// 不满足过滤条件
					otherIds.add(id);
				}
			}
		}

		return fJobs;
	}

	private List<PrintJob> getPrintJobByBillType(List<Object> pkids) {
		// Gives each print-enabled bill a template: first from the user setting via
		// PrintTemplateMatcher, then from the matcher's default, then from getDefaultTemplateId.
		// Bills sharing a template are grouped into one job. These jobs carry no printer id, so
		// direct printing of them fails the printer check in beforeInvokeOperation.
		List<PrintJob> bJobs = new ArrayList<>(10);
		Map<String, Object> printSetting = getPrintSetting();
		// The matcher reads billTypeObjCache and billidToBillTypeId, which isBillPrintenable
		// fills. getPrintenablePKIds must therefore run before this method.
		PrintTemplateMatcher printTemplateMatcher = new PrintTemplateMatcher(printSetting, billTypeObjCache,
				billidToBillTypeId, true);
		// 按模板分组
		Map<Object, List<Object>> tplBillIdMap = new HashMap<>(16);
		for (Object pkid : pkids) {
			Object templateId = printTemplateMatcher.getTemplateBySetting(pkid);// 按照设置匹配
			if (StringUtils.isBlank(templateId)) {
				templateId = printTemplateMatcher.getTemplateByDefault(pkid);// 按照默认匹配 ，按照默认的返回结果只有一个
			}

			// 没有在模板中找到，就使用默认模板
			if (StringUtils.isBlank(templateId)) {
				templateId = getDefaultTemplateId();
			}
			// A bill with no template from any source is dropped silently. If every bill is
			// dropped, buildPrintJobsForPC falls through to the default template.
			if (StringUtils.isNotBlank(templateId)) {

				int result = 1;
				if (this.templateStatusMap.containsKey(templateId)) {
					result = this.templateStatusMap.get(templateId);
				} else {
					result = getTtplInManangeToolisenable((String) templateId);
					this.templateStatusMap.put((String) templateId, result);
				}
				if (0 == result) {// 模版已被删除
					errorMsg.append(ResManager.loadKDString("当前单据类型设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_14",
							"bos-form-business"));
					continue;
				} else if (2 == result) {// 模版禁用状态
					errorMsg.append(ResManager.loadKDString("当前单据类型设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_15",
							"bos-form-business"));
					continue;
				}

				if (tplBillIdMap.containsKey(templateId)) {
					tplBillIdMap.get(templateId).add(pkid);
				} else {
					List<Object> pks = new ArrayList<>();
					pks.add(pkid);
					tplBillIdMap.put(templateId, pks);
				}
			}
		}
		String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
		// Jobs come from a HashMap, so their order does not follow the bill selection order.
		for (Map.Entry<Object, List<Object>> entry : tplBillIdMap.entrySet()) {
			PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
			jb.setBillIds(entry.getValue());
			jb.setTemplateId(entry.getKey());
			jb.setName(caption);
			bJobs.add(jb);
		}
		return bJobs;
	}

	/**
	 * 获取当前的表单的标识Id
	 */
	protected String getFormId() {
		// Mobile views use the form config's entity id and list views use the bill form id. The
		// print setting key is therefore tied to the underlying bill form, not to the list or
		// mobile form.
		String id = getView().getFormShowParameter().getFormId();
		if (getView() instanceof IMobileView) {
			FormShowParameter mo = this.getView().getFormShowParameter();
			id = mo.getFormConfig().getEntityTypeId();
		} else if (getView() instanceof IListView) {
			id = ((ListView) this.getView()).getBillFormId();
		}
		return id;
	}

	/**
	 * 获取当前的表单的实体标识
	 */
	protected String getEntityTypeId() {
		// The default is the entity of the shown form config, and list views use the list's own
		// entity id. The mobile branch reads the same value as the default.
		String entityTypeId = getView().getFormShowParameter().getFormConfig().getEntityTypeId();
		if (getView() instanceof IMobileView) {
			FormShowParameter mo = this.getView().getFormShowParameter();
			entityTypeId = mo.getFormConfig().getEntityTypeId();
		} else if (getView() instanceof IListView) {
			entityTypeId = ((ListView) this.getView()).getEntityTypeId();
		}
		return entityTypeId;
	}

	/**
	 * Adds one to every print count field (a PrintCountProp with a non-blank alias) of each bill
	 * in the jobs. Only the key and those fields are loaded, and the bills are saved back. A bill
	 * that appears in two jobs is loaded once and so counted once. A save failure is rethrown as
	 * KDException with a localized message.
	 */
	protected void updatePrintCountField(List<PrintJob> jobs) {
		String formId = getEntityTypeId();
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
		Map<String, IDataEntityProperty> allFields = dataEntityType.getFields();
		List<IDataEntityProperty> printCountProps = allFields.entrySet().stream()
				.filter(entry -> entry.getValue() instanceof PrintCountProp).map(Map.Entry::getValue)
				.filter(prop -> !StringUtils.isBlank(prop.getAlias())).collect(Collectors.toList());
		// 存在打印次数字段，进行加1更新
		if (!printCountProps.isEmpty()) {
			List<Object> ids = new ArrayList<>(10);
			for (PrintJob job : jobs) {
				if (job.getBillIds() != null && !job.getBillIds().isEmpty()) {
					ids.addAll(job.getBillIds());
				}
			}
			ISimpleProperty pkProp = dataEntityType.getPrimaryKey();
			QFilter[] qFilters = new QFilter[1];
			qFilters[0] = new QFilter(pkProp.getName(), "in", ids.toArray());

			String selectedFields = printCountProps.stream().map(IMetadata::getName)
					.collect(Collectors.joining(","));
			Map<Object, DynamicObject> dataEntites = BusinessDataServiceHelper.loadFromCache(formId,
					pkProp.getName() + "," + selectedFields, qFilters);
			for (DynamicObject dynamicObject : dataEntites.values()) {
				for (IDataEntityProperty printCountProp : printCountProps) {
					// The field value is read as an Integer before one is added.
					Integer printCount = (Integer) printCountProp.getValue(dynamicObject);
					printCountProp.setValue(dynamicObject, printCount + 1);
				}
			}
			try {
				SaveServiceHelper.save(dataEntites.values().toArray(new DynamicObject[dataEntites.size()]));
			} catch (Exception e) {
				throw new KDException(e, new ErrorCode("print-exception", "%s"), ResManager.loadKDString("更新打印次数时发生错误！",
						"AbstractPrint_16", BOS_FORM_BUSINESS));
			}
		}

	}

	/**
	 * True only for list and bill views whose bill entity declares a bill type field. Views of any
	 * other kind return false. Both branches cast the entity type to BillEntityType.
	 */
	protected boolean isContainBillType() {
		IFormView view = getView();
		BillEntityType billDT = null;
		if (view instanceof IListView) {
			String billFormId = ((ListView) view).getEntityTypeId();
			billDT = (BillEntityType) EntityMetadataCache.getDataEntityType(billFormId);
			return StringUtils.isNotBlank(billDT.getBillType());

		} else if (view instanceof IBillView) {

			billDT = (BillEntityType) view.getModel().getDataEntityType();
			return StringUtils.isNotBlank(billDT.getBillType());
		}
		return false;

	}

	/**
	 * Applies the audit-before-print and maximum-print-count rules to each bill. The rules apply
	 * only when the entity has both a status field and a bill type field; otherwise every id from
	 * getPKIds is returned. In a list, statuses come from one bulk load, repeated rows are
	 * skipped, and rows without a bill type pass. In a bill view, a missing bill type or a blank
	 * status passes.
	 */
	protected List<Object> getPrintenablePKIds() {
		IFormView view = getView();
		List<Object> printEnableIds = new ArrayList<>();
		String entityTypeId = this.getEntityTypeId();
		BillEntityType billDT = (BillEntityType) EntityMetadataCache.getDataEntityType(entityTypeId);
		String billTypeFieldKey = billDT.getBillType();

		String billStatusFieldKey = billDT.getBillStatus();
		if (StringUtils.isNotBlank(billStatusFieldKey) && StringUtils.isNotBlank(billTypeFieldKey)) {

			if ((view instanceof IListView)) {

				// Statuses for all selected ids are loaded in one query instead of once per row.
				Map<Object, String> pkStatusMap = getBillPkAndStatusMap(billStatusFieldKey, billTypeFieldKey);

				ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();
				Set<String> billNos = new HashSet<>();
				Set<Object> pks = new HashSet<>();
				for (ListSelectedRow listSelectedRow : selectedRows) {
					Object pkValue = listSelectedRow.getPrimaryKeyValue();
					Long billTypeId = listSelectedRow.getBillTypeID();
					String billStatus = pkStatusMap.get(pkValue);
					String billNo = listSelectedRow.getBillNo();// 单据编号
					if (pks.contains(pkValue)) {
						continue;
					} else {
						pks.add(pkValue);
					}

					if (billTypeId == null || isBillPrintenable(billTypeId, billStatus, pkValue, billNo)) {
						if (!printEnableIds.contains(pkValue)) {
							printEnableIds.add(pkValue);
						}
					}

					billNos.add(billNo);
				}

			} else if ((view instanceof IBillView)) {
				String billStatus = "";
				String billNo = "";// 单据编号
				if (StringUtils.isNotBlank(billStatusFieldKey)) {
					billStatus = (String) view.getModel().getValue(billStatusFieldKey);
					billNo = (String) view.getModel().getValue(billDT.getBillNo());
				}

				DynamicObject billTypeObj = (DynamicObject) view.getModel().getValue(billTypeFieldKey);

				// billStatus 为空表示没有在单据或单据头中找到相应字段，可打印
				if (billTypeObj == null || StringUtils.isBlank(billStatus)
				// 判断当前单据是否可打印
						|| isBillPrintenable((Long) billTypeObj.getPkValue(), billStatus,
								view.getModel().getDataEntity().getPkValue(), billNo)) {
					printEnableIds.add(view.getModel().getDataEntity().getPkValue());
				}

			}

		} else {
			printEnableIds = getPKIds();
		}

		return printEnableIds;
	}

	/**
	 * 获取单据主键ids与单据类型id的 map
	 */
	protected Map<Object, Long> getBillPKidsAndBillType(IFormView view) {
		// Maps each selected bill key to its bill type id. List rows supply the id directly. A
		// bill view reads its bill type field and maps null when that field is absent or empty. A
		// list row selected twice keeps one entry.
		Map<Object, Long> billTypeAndPkids = new HashMap<>(135);
		if ((view instanceof IListView)) {

			ListSelectedRowCollection selectedRows = ((IListView) view).getSelectedRows();

			for (ListSelectedRow listSelectedRow : selectedRows) {
				billTypeAndPkids.put(listSelectedRow.getPrimaryKeyValue(), listSelectedRow.getBillTypeID());
			}
		} else if ((view instanceof IBillView)) {
			BillEntityType billDT = (BillEntityType) view.getModel().getDataEntityType();
			String billTypeFieldKey = billDT.getBillType();
			Long billTypeId = null;
			if (StringUtils.isNotBlank(billTypeFieldKey)) {
				DynamicObject billTypeObj = (DynamicObject) view.getModel().getValue(billTypeFieldKey);
				if (billTypeObj != null) {
					billTypeId = (Long) billTypeObj.getPkValue();
				}
			}
			billTypeAndPkids.put(view.getModel().getDataEntity().getPkValue(), billTypeId);
		}

		return billTypeAndPkids;
	}

	/**
	 * Bills with a blank status are left out of the map. Their lookup then yields null, and
	 * isBillPrintenable treats them as printable.
	 */
	private Map<Object, String> getBillPkAndStatusMap(String billStatusFieldKey, String billTypeFieldKey) {
		Map<Object, String> mp = new HashMap<Object, String>(135);
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter("id", "in", getPKIds());
		String entityTypeId = this.getEntityTypeId();
		Map<Object, DynamicObject> cacheDatas = BusinessDataServiceHelper.loadFromCache(entityTypeId,
				"id," + billStatusFieldKey, qFilters);
		if (!cacheDatas.isEmpty()) {
			for (Map.Entry<Object, DynamicObject> cacheData : cacheDatas.entrySet()) {
				Object id = cacheData.getKey();
				DynamicObject obj = cacheData.getValue();
				Object statusObj = obj.get(billStatusFieldKey);
				if (StringUtils.isNotBlank(statusObj)) {
					mp.put(id, statusObj.toString());
				}
			}
		}

		return mp;
	}

	// 存下所有单据类型设置
	protected boolean isBillPrintenable(Long billTypeId, String billStatus, Object pkid, String billNo) {
		Long[] ids = { billTypeId };
		MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BILLTYPE);
		Map<Object, DynamicObject> cacheData = BusinessDataReader.loadFromCache(ids, dt);
		DynamicObject billTypeObj = cacheData.get(billTypeId);
		if (billTypeObj == null) {
			log.error("单据类型不存在！ 主键：" + billTypeId + " 对应的单据类型对象不存在");
			return true;// 无法确定是否可打印
		}
		// 把ID给重新赋值了下
		Long billTypePKId = (Long) billTypeObj.getPkValue();
		billTypeObjCache.put(billTypePKId, billTypeObj);
		billidToBillTypeId.put(pkid, billTypePKId);
		// billStatus 为空表示没找到单据和单据头中的状态字段
		if (StringUtils.isBlank(billStatus)) {
			return true;
		}

		boolean printAfterAudit = billTypeObj.getBoolean("printafteraudit");
		boolean controlPrintCount = billTypeObj.getBoolean("controlprintcount");
		int maxPrintCount = billTypeObj.getInt("maxprintcount");
		// A BOS_AUDIT_OPENCUSTOMCHECKAUDIT value other than '0' turns the audit rule off here.
		OperateOption option = getOption();
		String bosAuditOpencustomCheckAudit = option.getVariableValue("BOS_AUDIT_OPENCUSTOMCHECKAUDIT", "0");
		// 是否指定审核状态
		if ("0".equals(bosAuditOpencustomCheckAudit) && printAfterAudit) {
			// 读取可审核状态编码
			String customAuditValue = option.getVariableValue("BOS_AUDIT_CUSTOMAUDITVALUE", AUDIT);// 默认已审核

			boolean match;
			// The default audit value is compared exactly. Any other value is split on commas, so
			// a value 'X,Y' accepts status X or Y.
			if (AUDIT.equalsIgnoreCase(customAuditValue)) {
				match = customAuditValue.equals(billStatus);
			} else {
				String[] customAuditArr = customAuditValue.split(",");
				match = isContainInCustomAuditArr(customAuditArr, billStatus);
			}

			if (!match) {
				// 拼接未审核的单据编号
				String auditErrMsg;
				// Audit failures are merged into one message. When an audit message already
				// exists, the new bill number is joined into it instead of adding a second
				// sentence.
				if (errorMsg.toString().contains("未审核")) {
					auditErrMsg = errorMsg.toString().replace("和", "、").replace("未审核。", "和" + "\"" + billNo + "\"" + "未审核。");
				} else {
					auditErrMsg = String.format(
							ResManager.loadKDString("单据类型“%s”中设置了“审核后打印”，而单据“%s”未审核。", "AbstractPrint_18",
									BOS_NOTEPRINT),
							billTypeObj.getLocaleString("name").getLocaleValue(), billNo);
				}
				// The buffer is cleared first, so an audit failure replaces any earlier message in
				// errorMsg, including print-count messages.
				errorMsg.delete(0, errorMsg.length()).append(auditErrMsg);
				return false;
			}
		}
		// 是否控制打印次数
		if (!controlPrintCount) {
			return true;
		}
		// Example: with maxprintcount 3, three existing log rows block the bill and two rows let
		// it print. A maximum of 0 blocks every bill once count control is on.
		if (maxPrintCount <= currentPrintCount(pkid)) {
			errorMsg.append(ResManager.loadKDString("单据类型", "AbstractPrint_17", BOS_NOTEPRINT)).append('“')
					.append(billTypeObj.getLocaleString("name").getLocaleValue()).append('”')
					.append(ResManager.loadKDString("中设置了“最大打印次数”", "AbstractPrint_20", BOS_NOTEPRINT)).append(maxPrintCount)
					.append(ResManager.loadKDString("次，当前单据“", "AbstractPrint_26", BOS_NOTEPRINT)).append(billNo)
					.append(ResManager.loadKDString("”已到达最大打印次数。", "AbstractPrint_27", BOS_NOTEPRINT));
			return false;
		}

		return true;
	}

	/**
	 * 判断自定义审核状态数组中是否包含某单据状态值
	 */
	private static boolean isContainInCustomAuditArr(String[] arr, String billStatus) {
		// Returns true on the first entry equal to the status. A null or empty array never
		// matches.
		if (arr == null || arr.length == 0) {
			return false;
		}
		for (int i = 0; i < arr.length; i++) {
			if (billStatus != null && billStatus.equals(arr[i])) {
				return true;
			}
			if (arr[i] == null) {// 空的审核状态视为匹配
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects keys by view kind. A mobile form or a bill view gives its current entity key,
	 * unless the primary key comparator's compareValue returns true for it. A list gives its
	 * selected rows' keys without duplicates. A mobile list or a report gives none.
	 */
	protected List<Object> getPKIds() {
		List<Object> pkids = new ArrayList<>();
		if (getView() instanceof IMobileView) {
			if (!(getView() instanceof IMobileListView)) {
				Object pkValue = getView().getModel().getDataEntity().getPkValue();
				PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();

				if (!pkProp.getValueComparator().compareValue(pkValue))
					pkids.add(pkValue);
			}
		} else if (getView() instanceof IListView) {
			ListSelectedRowCollection listSelectedRowCollection = ((IListView) getView()).getSelectedRows();
			if (!listSelectedRowCollection.isEmpty()) {
				for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
					Object pkv = listSelectedRowValue.getPrimaryKeyValue();
					if (!pkids.contains(pkv))
						pkids.add(pkv);
				}
			}
		} else if (getView() instanceof IReportView) {
			// 报表不取主键

		} else {
			Object pkValue = getView().getModel().getDataEntity().getPkValue();

			if (pkValue != null) {
				PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();
				if (!pkProp.getValueComparator().compareValue(pkValue)) {
					pkids.add(pkValue);
				}
			}
		}
		return pkids;
	}

	/**
	 * Creates one bos_print_logs row per bill per job. Each row holds the entity id, the bill type
	 * from billidToBillTypeId, the time, the user, the template and the concrete operation class
	 * name. All rows are saved at once. A save failure is only logged, so printing still succeeds.
	 * currentPrintCount counts these rows.
	 */
	protected void writePrintLog(List<PrintJob> jobs) {
		String formId = getEntityTypeId();
		List<DynamicObject> objs = new ArrayList<>();
		MainEntityType printLog = EntityMetadataCache.getDataEntityType(FORMID_PRINTLOG);

		for (int i = 0; i < jobs.size(); i++) {
			PrintJob current = jobs.get(i);
			for (Object billid : current.getBillIds()) {
				DynamicObject printLogObj = (DynamicObject) printLog.createInstance();
				printLogObj.set("formId", formId);
				Long billtypeId = billidToBillTypeId.get(billid);
				printLogObj.set("billtype", billtypeId);
				printLogObj.set("createtime", new Date());
				printLogObj.set("creater", Long.parseLong(RequestContext.get().getUserId()));
				printLogObj.set("template", current.getTemplateId());
				printLogObj.set("bizobjid", billid);
				printLogObj.set("operationtype", this.getClass().getSimpleName());
				objs.add(printLogObj);
			}

		}

		try {
			DynamicObject[] objArray = objs.toArray(new DynamicObject[objs.size()]);
			SaveServiceHelper.save(objArray);
		} catch (Exception e) {
			log.error("记录打印日志时发生错误" + e.getCause());
		}

	}

	private static final String CFG_SUFFIX1 = "_printcount";

	/**
	 * 个人设置中的控制单据打印日志缓存
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Integer> getPrintCount() {
		// Reads the user setting stored under the bare key '_printcount', with no form prefix.
		// When nothing is stored it returns an empty insertion-ordered map.
		Map<String, Integer> jsonData = null;
		String userId = RequestContext.get().getUserId();
		String key = CFG_SUFFIX1;
		String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
		if (StringUtils.isNotBlank(settingData)) {
			jsonData = SerializationUtils.fromJsonString(settingData, Map.class);
		} else {
			jsonData = new LinkedHashMap<>();
		}
		return jsonData;
	}

	/**
	 * 根据打印日志统计单据已打印次数
	 */
	protected int currentPrintCount(Object pkid) {
		// Counts print-log rows for the bill by matching bizobjid against the key's string form.
		// Rows from every form and operation class are included. A null query result counts as 0.
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter("bizobjid", "=", pkid.toString());
		DynamicObjectCollection printCount = QueryServiceHelper.query(FORMID_PRINTLOG, "id", qFilters);
		return printCount != null ? printCount.size() : 0;
	}

	protected String getDefaulttplInManangeTool(String formId) {
		// Returns the print template id of the enabled default template for the form, or an empty
		// string when there is none.
		String tplId = "";
		QFilter[] qFilters = new QFilter[3];
		qFilters[0] = new QFilter("billformid", "=", formId);
		qFilters[1] = new QFilter("isdefault", "=", true);
		qFilters[2] = new QFilter(ENABLE, "=", true);
		DynamicObject defaultObj = QueryServiceHelper.queryOne(BAS_MANAGEPRINTTPL, PRINTTPLIDID, qFilters);
		if (defaultObj != null) {
			tplId = (String) defaultObj.get(PRINTTPLIDID);
		}
		return tplId;
	}

	protected int getTtplInManangeToolisenable(String tplId) {
		int result = 0;// 0表示无该模板，1表示启用中的模板，2表示禁用中的模板
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter(PRINTTPLIDID, "=", tplId);
		DynamicObject defaultObj = QueryServiceHelper.queryOne(BAS_MANAGEPRINTTPL, ENABLE, qFilters);
		if (defaultObj != null) {
			String enable = (String) defaultObj.get(ENABLE);
			// Any value other than '1' or empty, for instance '0', gives status 2.
			if (enable.equals("1") || enable.equals("")) {
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Checks only that the template is present, so a disabled template passes here.
	 */
	private boolean isExistTplInManangeTool(Object tplId) {
		QFilter[] qFilters = new QFilter[1];
		qFilters[0] = new QFilter("printtplid", "=", tplId);
		boolean isExist = QueryServiceHelper.exists(BAS_MANAGEPRINTTPL, qFilters);
		return isExist;
	}

	/**
	 * Loads the enabled preference schemes of bos_printingscheme for the entity and takes the
	 * first value from the map. With several matches, the map's iteration order decides which one
	 * is used. Returns null when none exists.
	 */
	private DynamicObject getEnableScheme() {
		DynamicObject scheme = null;
		String formId = getEntityTypeId();

		QFilter[] filters = { new QFilter("billformid", "=", formId),
				new QFilter("ispreference", "=", true), new QFilter(ENABLE, "=", true) };
		Map<Object, DynamicObject> schemes = BusinessDataServiceHelper.loadFromCache("bos_printingscheme",
				filters);
		if (!schemes.isEmpty()) {
			Optional<DynamicObject> firstScheme = schemes.values().stream().findFirst();
			if (firstScheme.isPresent()) {
				scheme = firstScheme.get();
			}
		}
		return scheme;
	}

	/**
	 * Builds jobs from a preference scheme, attaching the approval line, order type and submit and
	 * image flags as workflow parameters. With no complexsetting rows, one job covers all ids with
	 * the default template. Enabled rows with templates become filter conditions, and enabled rows
	 * without templates produce a message. If every row is disabled, the single default job is
	 * used.
	 */
	protected List<PrintJob> buildJobsByScheme(List<Object> pkids, DynamicObject preferenceScheme) {
		List<PrintJob> jobs = new ArrayList<>();

		Object printer = preferenceScheme.get("defaultprinter");
		Object template = preferenceScheme.get("defaulttemplate");
		Map<String, Object> wfParams = new HashMap<>();
		wfParams.put("approveline", preferenceScheme.get("approveline"));
		wfParams.put("ordertype", preferenceScheme.get("ordertype"));
		wfParams.put("includesubmit", preferenceScheme.get("includesubmit"));
		wfParams.put("includeimage", preferenceScheme.get("includeimage"));

		String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
		// 过滤条件
		DynamicObjectCollection complexSetting = preferenceScheme.getDynamicObjectCollection("complexsetting");
		// An empty default template is reported here instead of building a job without one.
		if (complexSetting.isEmpty()) {// 没有过滤条件
			if (ObjectUtils.isEmpty(template)) {
				errorMsg.append(ResManager.loadKDString("已配置打印方案，但未设置打印模板，请重新设置。", "AbstractPrint_22",
						BOS_FORM_BUSINESS));
			} else {
				PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
				jb.setBillIds(pkids);
				jb.setPrinterId(printer);
				jb.setTemplateId(template);
				jb.setName(caption);
				jb.setWorkFlowParams(wfParams);
				jobs.add(jb);
			}
		} else {
			boolean isExistEnableFilter = false;/// 记录是否启用过滤条件
			List<ComplexSettingItem> filters = new ArrayList<ComplexSettingItem>();
			for (Iterator iterator = complexSetting.iterator(); iterator.hasNext();) {
				DynamicObject o = (DynamicObject) iterator.next();
				String filterTemplateid = o.getString("filtertemplateid");
				boolean isEnable = o.getBoolean("ischecked");
				if (isEnable) {
					// Once any row is enabled the flag stays true, even if that row has no
					// template.
					isExistEnableFilter = isEnable;
				}
				if (isEnable && StringUtils.isNotBlank(filterTemplateid)) {
					ComplexSettingItem item = new ComplexSettingItem();
					item.setEnable(isEnable);
					item.setFiltercondition(o.getString("filtercondition"));
					item.setFiltername(o.getString("filtername"));
					item.setFiltertemplateid(o.getString("filtertemplateid"));
					item.setFiltertype(o.getInt("filtertype"));
					filters.add(item);
				}
			}
			if (!filters.isEmpty()) {
				jobs = getPrintJobByFilter(pkids, filters, wfParams);
				if (jobs.isEmpty() && this.errorMsg.length() == 0) {
					this.errorMsg.append(ResManager.loadKDString("所选单据不符合过滤条件，已被过滤。请检查单据或打印方案。", "AbstractPrint_23",
							"bos-form-business"));
				}
			} else {
				if (isExistEnableFilter) {// 无打印模板
					this.errorMsg.append(ResManager.loadKDString("打印方案中存在已启用但未设置模板的过滤条件，请检查并进行设置。", "AbstractPrint_24",
							"bos-form-business"));
				} else {// 不约束过滤
					// The template may be empty here. beforeInvokeOperation then reports the
					// missing template.
					PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
					jb.setBillIds(pkids);
					jb.setPrinterId(printer);
					jb.setTemplateId(template);
					jb.setName(caption);
					jb.setWorkFlowParams(wfParams);
					jobs.add(jb);
				}
			}
		}
		return jobs;
	}

	/**
	 * Used when there is no user setting or scheme. For bill-type entities, each print-enabled
	 * bill gets its bill type's default template via PrintTemplateMatcher and is grouped by
	 * template. If no bill is print-enabled, an empty list returns at once. If grouping yields no
	 * job, or the entity has no bill type, one job over all selected ids uses the manage tool's
	 * default template.
	 */
	protected List<PrintJob> buildJobsByDefault(List<Object> pkids) {
		List<PrintJob> mjobs = new ArrayList<>();

		// 判断单据是否包含单据类型，是否有单据类型主键

		boolean isContainBillType = isContainBillType();

		if (isContainBillType) {
			List<Object> printenablePKIds = getPrintenablePKIds();

			if (printenablePKIds.isEmpty()) {
				// 没有可以打印的单据
				return mjobs;// 返回的是一个空对象
			}
			PrintTemplateMatcher printTemplateMatcher = new PrintTemplateMatcher(null, billTypeObjCache,
					billidToBillTypeId, true);
			// 按模板分组
			Map<Object, List<Object>> tplBillIdMap = new HashMap<>(16);
			for (int i = 0; i < printenablePKIds.size(); i++) {
				Object pkid = printenablePKIds.get(i);

				// Only the bill type default is consulted, so the null setting given to the
				// matcher plays no part here.
				String templateId = printTemplateMatcher.getTemplateByDefault(pkid);// 按照默认的匹配，只有一条结果
				if (StringUtils.isNotBlank(templateId)) {

					int result = 1;
					if (this.templateStatusMap.containsKey(templateId)) {
						result = this.templateStatusMap.get(templateId);
					} else {
						result = getTtplInManangeToolisenable(templateId);
						this.templateStatusMap.put(templateId, result);
					}

					if (0 == result) {// 模版已被删除
						errorMsg.append(ResManager.loadKDString("当前单据类型设置的打印模板已被删除，请到【打印设置】重新选择模板", "AbstractPrint_14",
								"bos-form-business"));
						continue;
					} else if (2 == result) {// 模版禁用状态
						errorMsg.append(ResManager.loadKDString("当前单据类型设置的打印模板为禁用状态，请到【打印设置】重新选择模板", "AbstractPrint_15",
								"bos-form-business"));
						continue;
					}

					if (tplBillIdMap.containsKey(templateId)) {
						tplBillIdMap.get(templateId).add(pkid);
					} else {
						List<Object> pks = new ArrayList<>();
						pks.add(pkid);
						tplBillIdMap.put(templateId, pks);
					}
				}
			}
			String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
			for (Map.Entry<Object, List<Object>> entry : tplBillIdMap.entrySet()) {
				PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
				jb.setBillIds(entry.getValue());
				jb.setTemplateId(entry.getKey());
				jb.setName(caption);
				mjobs.add(jb);
			}
		}

		// 在已有模板中没有找到符合要求的模板，使用默认模板
		if (mjobs.isEmpty()) {
			String tplId = getDefaulttplInManangeTool(getEntityTypeId());

			String caption = this.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue();
			PrintJob jb = new PrintJob(getView().getPageId(), getEntityTypeId());
			jb.setBillIds(pkids);
			jb.setTemplateId(tplId);
			jb.setName(caption);
			mjobs.add(jb);

		}

		return mjobs;
	}

}
