/*
 * Edits one early-warning monitoring schedule by loading its stored metadata, or a blank template,
 * into a form that is split across three view holders for details, conditions and messages.
 * afterCreateNewData fills the holders from the custom parameters that show() sets, and the filter
 * grid is filled later in afterBindData. Each toolbar action goes through doSave, which checks the
 * SAVE permission, validates all three holders, asks each holder to write its part into the
 * metadata, stores it and syncs its job. Dialogs for the period, receivers and message texts are
 * opened with a close callback whose action id equals the clicked key, so closedCallBack can route
 * the returned value back to the matching holder. A "close" flag in the page cache lets a
 * confirmed exit skip the unsaved-changes prompt.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.JobKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermission;
import kd.bos.designer.earlywarn.permission.EarlyWarnPermissionEnum;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.designer.earlywarn.schedule.widget.WSEditConditionViewHolder;
import kd.bos.designer.earlywarn.schedule.widget.WSEditDetailViewHolder;
import kd.bos.designer.earlywarn.schedule.widget.WSEditMessageViewHolder;
import kd.bos.designer.earlywarn.utils.LogUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.EarlyWarnServiceResult;
import kd.bos.service.earlywarn.engine.action.EngineLog;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;

/**
 * 监控方案编辑界面插件
 */
public class WarnScheduleEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener{

	/**
	 * Form id that show() opens, also recorded as the business object id in the save log entry.
	 */
	private static final String FORM_NUMBER = "bos_warnschedule_detail";
	
	private static final String PARAM_BIZ_APP_ID = "bizAppId";
	private static final String PARAM_WARN_SCHEDULE_ID = "warnScheduleId";
	private static final String PARAM_COPY = "copy";
	private static final String TOOL_BAR = "toolbarap";
	private static final String BTN_SAVE = "btn_save";
	private static final String BTN_SAVE_AND_NEW = "btn_save_and_new";
	private static final String BTN_SAVE_AND_COPY = "btn_save_and_copy";
	private static final String BTN_SYNC = "btn_sync";
	private static final String BTN_EXECUTE = "btn_run";
	private static final String BOS_EARLYWARN = "bos-designer-plugin";
	private static final String WARN_SCHEDULE_EDIT_PLUGIN_0 = "WarnScheduleEditPlugin_0";
	private static final String EARLY_WARN_SERVICE = "EarlyWarnService";
	private static final String WARN_SCHEDULE_EDIT_PLUGIN_8 = "WarnScheduleEditPlugin_8";
	private static final String APPID = "cts";
	private static final String ENTITY_NAME = "bos_warnschedule";
	
	/**
	 * Created in initialize and used by every later handler; each gets the view and page cache,
	 * and the detail and message holders also get the model.
	 */
	private WSEditDetailViewHolder detailViewHolder;
	private WSEditConditionViewHolder conditionViewHolder;
	private WSEditMessageViewHolder messageViewHolder;
	
	/**
	 * Set in afterCreateNewData and applied only in afterBindData, so the filter grid is filled
	 * after data binding; it stays null until afterCreateNewData runs.
	 */
	private FilterCondition filterCondition;
	
	@Override
	public void initialize() {
		super.initialize();
		detailViewHolder = new WSEditDetailViewHolder(getView(), getModel(), getPageCache());
		conditionViewHolder = new WSEditConditionViewHolder(getView(), getPageCache());
		messageViewHolder = new WSEditMessageViewHolder(getView(), getModel(), getPageCache());
	}
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// These keys are the cases handled in click(); each dialog it opens calls back with the
		// same key as action id.
		addClickListeners("monitor_period", "msg_receiver", "msg_single_content", "msg_merge_content");
		// The early_warn control may be absent from the form, so the listener is added only when
		// the lookup returns a control.
		BasedataEdit bdEarlyWarn= ((BasedataEdit)getView().getControl("early_warn"));
		if(bdEarlyWarn!= null){
			bdEarlyWarn.addBeforeF7SelectListener(this);
		}
		addItemClickListeners(TOOL_BAR);
	}
	
	@Override
	public void itemClick(ItemClickEvent e) {
		super.itemClick(e);
		String key = e.getItemKey();
		switch (key) {
		case BTN_SAVE:
			doSaveOption();
			break;
		case BTN_SAVE_AND_NEW:
			doSaveAndNewOption();
			break;
		case BTN_SAVE_AND_COPY:
			doSaveAndCopyOption();
			break;
		case BTN_EXECUTE:
			doExecute();
			break;
		case BTN_SYNC:
			doSync();
			break;
		default:
			break;
		}
	}
	
	//业务预警添加过滤
	public void beforeF7Select(BeforeF7SelectEvent e){
		Object bizapp = this.getModel().getValue("biz_app");
		if (bizapp != null) {
			String appid = (String) ((DynamicObject) bizapp).get("id");
			if ("early_warn".equals(e.getProperty().getName())) {
				ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
				ListFilterParameter filterParam = paramter.getListFilterParameter();
				List<QFilter> qfilters = filterParam.getQFilters();
				QFilter qfilter = new QFilter("biz_app_id", "=", appid);
				// An existing filter is ANDed with the app filter instead of being replaced, e.g.
				// a list filter status = A becomes status = A AND biz_app_id = the chosen app id;
				// with no filters the app filter is simply added.
				if (!qfilters.isEmpty()) {
					QFilter filter = qfilters.get(0);
					filter.and(qfilter);
				} else {
					qfilters.add(qfilter);
				}
				paramter.setCustomParam("pagetype", "extend");
				paramter.setCustomParam("refappid", appid);
			}
		}
	}
	
	public void beforeClosed(BeforeClosedEvent e) {
		// The "close" entry is put by confirmCallBack just before it closes the view, so that
		// programmatic close is not stopped by this prompt again.
		if (getPageCache().get("close") == null) {
			boolean isModified = this.getModel().getDataChanged();
			if (isModified) {
				// The close is cancelled while the user decides; the "continue_close" callback
				// closes the form only when the user picks Yes, which is labelled as exit.
				e.setCancel(true);
				Map<Integer, String> btnNameMaps = new HashMap<>();
				btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("返回编辑", "WarnScheduleEditPlugin_15", BOS_EARLYWARN));
				btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "WarnScheduleEditPlugin_16", BOS_EARLYWARN));
				String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "WarnScheduleEditPlugin_17", BOS_EARLYWARN);
				this.getView().showConfirm(msg, String.valueOf(this.getModel().getChangeDesc()), MessageBoxOptions.YesNo,
						ConfirmTypes.Save, new ConfirmCallBackListener("continue_close", this), btnNameMaps);
			} else {
				// With nothing changed the close proceeds, and the parent's page cache entry keyed
				// by this schedule's id is dropped, as also happens on a confirmed exit.
				this.getView().getParentView().getPageCache()
						.remove((String) this.getView().getFormShowParameter().getCustomParam("warnScheduleId"));
			}
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if ("continue_close".equals(callBackId) 
				&& messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
			// The flag must be set before close() so that beforeClosed lets this close through.
			getPageCache().put("close", "");
			this.getView().getParentView().getPageCache().remove((String) this.getView().getFormShowParameter().getCustomParam("warnScheduleId"));
			this.getView().close();
		}
	}
	
	/**
	 * Checks the MANUAL permission, saves, reloads the saved schedule, then runs it on the
	 * early-warning service of the schedule's app between start and end log entries, and closes
	 * the log as success or failure from the service's status.
	 */
	private void doExecute() {
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.MANUAL, Long.parseLong(RequestContext.get().getUserId()), APPID,ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("手工执行", "WarnScheduleEditPlugin_1", "bos-earlywarn"));
			return;
		}
		if (!doSave()) {
			getView().showErrorNotification(ResManager.loadKDString("保存失败。", WARN_SCHEDULE_EDIT_PLUGIN_0, BOS_EARLYWARN));
			return;
		}
		String warnScheduleId = detailViewHolder.getId();
		String bizAppId = detailViewHolder.getBizAppId();
		// copyFlag false keeps the saved schedule's own id, so the run uses what doSave just
		// stored.
		WarnScheduleMetadata warnSchedule = getWarnSchedule(bizAppId, warnScheduleId, false);
		EngineLog log = EngineLog.getInstance(warnScheduleId, WarnScheduleOperationType.Manual);
		log.logNow(ResManager.loadKDString("手工执行", "WarnScheduleEditPlugin_1", BOS_EARLYWARN), ResManager.loadKDString("手动执行开始", "WarnScheduleEditPlugin_2", BOS_EARLYWARN));
		String appNumber = BizAppServiceHelp.getAppNumByAppId(warnSchedule.getBizappId());
		// The log id is passed to the service, so its entries belong to the same run as the start
		// and end entries written here.
		EarlyWarnServiceResult result = (EarlyWarnServiceResult) DispatchServiceHelper.invokeBOSService(appNumber, EARLY_WARN_SERVICE, "execute", new Object[] { warnScheduleId, WarnScheduleOperationType.Manual.toString(),log.getEarlyWarnLogId()});
		log.logNow(ResManager.loadKDString("手工执行", "WarnScheduleEditPlugin_1", BOS_EARLYWARN), ResManager.loadKDString("手动执行结束", "WarnScheduleEditPlugin_3", BOS_EARLYWARN));
		EarlyWarnServiceResult.Status status = result.getStatus();
		if (EarlyWarnServiceResult.Status.SUCCESS == status) {
			getView().showSuccessNotification(ResManager.loadKDString("手动执行成功。", "WarnScheduleEditPlugin_4", BOS_EARLYWARN));
			log.end(WarnScheduleStatus.Success);
		} else {
			String msg = ResManager.loadKDString("手动执行失败，原因为：", "WarnScheduleEditPlugin_5", BOS_EARLYWARN) + result.getMessage();
			getView().showErrorNotification(msg);
			log.end(WarnScheduleStatus.Failure);
		}
		
	}
	
	/**
	 * The job sync itself happens inside doSave through JobKit.sync; this method only reports
	 * whether that save succeeded.
	 */
	private void doSync() {
		if (!doSave()) {
			getView().showErrorNotification(ResManager.loadKDString("同步至调度中心失败。", "WarnScheduleEditPlugin_6", BOS_EARLYWARN));
			return;
		}
		
		getView().showSuccessNotification(ResManager.loadKDString("成功同步至调度中心。", "WarnScheduleEditPlugin_7", BOS_EARLYWARN));
	}

	/**
	 * The save happens before the COPY permission check, so it is kept even when copying is
	 * refused; with permission, the form is reloaded as a copy with a new id and suffixed number
	 * and name, and the filter grid is set to an empty condition.
	 */
	private void doSaveAndCopyOption() {
		if (!doSave()) {
			getView().showErrorNotification(ResManager.loadKDString("保存失败。", WARN_SCHEDULE_EDIT_PLUGIN_0, BOS_EARLYWARN));
			return;
		}
		getView().showSuccessNotification(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.COPY, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("复制", "WarnScheduleEditPlugin_20", "bos-earlywarn"));
			return;
		}
		String warnScheduleId = detailViewHolder.getId();
		String bizAppId = detailViewHolder.getBizAppId();
		WarnScheduleMetadata warnSchedule = getWarnSchedule(bizAppId, warnScheduleId, true);
		
		detailViewHolder.init(warnSchedule);
		conditionViewHolder.init(warnSchedule, new CloseCallBack(this, "container_custom_form"));
		conditionViewHolder.initFilterGridData(new FilterCondition());
		messageViewHolder.init(warnSchedule);
	}
	
	/**
	 * Same order as save-and-copy, but with the NEW permission, and the form is reset to a blank
	 * template.
	 */
	private void doSaveAndNewOption() {
		if (!doSave()) { 
			getView().showErrorNotification(ResManager.loadKDString("保存失败。", WARN_SCHEDULE_EDIT_PLUGIN_0, BOS_EARLYWARN));
			return;
		}
		getView().showSuccessNotification(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.NEW, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("新增", "WarnScheduleEditPlugin_21", "bos-earlywarn"));
			return;
		}
		
		WarnScheduleMetadata warnSchedule = WarnScheduleTemplate.createBlankMeta();
		
		detailViewHolder.init(warnSchedule);
		conditionViewHolder.init(warnSchedule, new CloseCallBack(this, "container_custom_form"));
		conditionViewHolder.initFilterGridData(new FilterCondition());
		messageViewHolder.init(warnSchedule);
	}

	private void doSaveOption() {
		// On failure nothing more is shown here; any message comes from doSave or from the
		// holders' checks.
		if (!doSave()) {
			return;
		}
		getView().showSuccessNotification(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		FormShowParameter formShowParam = this.getView().getFormShowParameter();
		String warnScheduleId = (String) formShowParam.getCustomParam(PARAM_WARN_SCHEDULE_ID);
		String bizAppId = (String) formShowParam.getCustomParam(PARAM_BIZ_APP_ID);
		Boolean copyFlag = (Boolean) formShowParam.getCustomParam(PARAM_COPY);
		copyFlag = copyFlag == null ? false : copyFlag;
		
		WarnScheduleMetadata warnSchedule = getWarnSchedule(bizAppId, warnScheduleId, copyFlag);
		WarnCondition condition = warnSchedule.getWarnSchedule().getWarnCondition();
		// Kept for afterBindData, because the filter grid is filled only after binding.
		filterCondition = condition.getFilterCondition();
		detailViewHolder.init(warnSchedule);
		conditionViewHolder.init(warnSchedule, new CloseCallBack(this, "container_custom_form"));
		messageViewHolder.init(warnSchedule);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		conditionViewHolder.initFilterGridData(filterCondition);
	}
	
	/**
	 * Starts from a blank template tagged with bizAppId and replaces it with the stored schedule
	 * only when the id is not blank and exists. The bizAppId argument is therefore kept only for a
	 * new schedule.
	 */
	private WarnScheduleMetadata getWarnSchedule(String bizAppId, String warnScheduleId, boolean copyFlag) {
		WarnScheduleMetadata warnSchedule = WarnScheduleTemplate.createBlankMeta();
		warnSchedule.getWarnSchedule().setBizAppId(bizAppId);
		if (StringKit.isNotBlank(warnScheduleId) && WarnScheduleReader.idExists(warnScheduleId)) {
			warnSchedule = WarnScheduleMetaServiceHelper.loadMetaById(warnScheduleId,false);
			if (copyFlag) {
				// A copy gets a new global id and suffixed texts, e.g. number WS001 becomes
				// WS001_copy and the name gets the localized copy suffix.
				String newId = StringKit.toSafeString(DBServiceHelper.genGlobalLongId());
				warnSchedule.setId(newId);
				warnSchedule.setNumber(warnSchedule.getNumber() + "_copy");
				LocaleString name = warnSchedule.getName();
				name.setLocaleValue(name.getLocaleValue() + ResManager.loadKDString("_复制", "WarnScheduleEditPlugin_9", BOS_EARLYWARN));
				warnSchedule.setName(name);
			}
			String earlyWarnId = warnSchedule.getWarnSchedule().getEarlyWarnId();
			// A missing early-warning object only shows an error, and the schedule is still
			// returned and loaded.
			if (!EarlyWarnReader.idExists(earlyWarnId)) {
				String msg = !copyFlag ? ResManager.loadKDString("业务预警对象已不存在，该方案已失效。", "WarnScheduleEditPlugin_10", BOS_EARLYWARN)
						: ResManager.loadKDString("复制监控方案引用业务对象已不存在。", "WarnScheduleEditPlugin_11", BOS_EARLYWARN);
				getView().showErrorNotification(msg);
			}
		}
		return warnSchedule;
	}
	
	@Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control) e.getSource();
		String key = control.getKey();
		// Each case opens a dialog whose CloseCallBack action id is the same key, which
		// closedCallBack switches on.
		switch (key) {
		case "monitor_period":
			showPeriodDialog();
			break;
		case "msg_receiver":
			showMsgReceiverDialog();
			break;
		case "msg_single_content":
			showSingleMsgDialog();
			break;
		case "msg_merge_content":
			showMergeMsgDialog();
			break;
		default:
			break;
		}
	}
	
	private void showMsgReceiverDialog() {
		String dataSource = detailViewHolder.getDataSource();
		List<WarnMessageReceiverType> selectedItems = messageViewHolder.getSelectedReceiverTypes();
		CloseCallBack callback = new CloseCallBack(this, "msg_receiver");
		// The receiver dialog gets the current data source and the receiver types already chosen,
		// so it can show the present selection.
		FormShowParameter param = WarnScheduleReceiverPlugin.show(dataSource, selectedItems, callback);
		getView().showForm(param);
	}
	
	private void showMergeMsgDialog() {
		String message = messageViewHolder.getMergeContent();
		String earlyWarnId = detailViewHolder.getEarlyWarn();
		String dataSourceNumber = detailViewHolder.getDataSource();
		// The field tree for the message editor is fetched for an early-warning object, so without
		// one the editor is not opened.
		if (StringKit.isBlank(earlyWarnId)) {
			getView().showTipNotification(ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WarnScheduleEditPlugin_13", BOS_EARLYWARN));
			return;
		}
		String bizAppId = detailViewHolder.getBizAppId();
		String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
		String result = (String) DispatchServiceHelper.invokeBOSService(appNumber, EARLY_WARN_SERVICE, "getMergeMessageFieldTree", new Object[] {earlyWarnId , dataSourceNumber});
		// A blank service result gives a null tree root, which is passed to the editor as is.
		TreeNode treeRoot = StringKit.isBlank(result) ? null : SerializationUtils.fromJsonString(result, TreeNode.class);
		CloseCallBack callback = new CloseCallBack(this, "msg_merge_content");
		FormShowParameter param = WSMessageEditPlugin.show(message, treeRoot, callback);
		getView().showForm(param);
		
	}
	
	private void showSingleMsgDialog() {
		String message = messageViewHolder.getSingleContent();
		String earlyWarnId = detailViewHolder.getEarlyWarn();
		String dataSourceNumber = detailViewHolder.getDataSource();
		String bizAppId = detailViewHolder.getBizAppId();
		// Same flow as the merge dialog, but for the single-message content and its field tree.
		if (StringKit.isBlank(earlyWarnId)) {
			getView().showTipNotification(ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WarnScheduleEditPlugin_13", BOS_EARLYWARN));
			return;
		}
		String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
		String result = (String) DispatchServiceHelper.invokeBOSService(appNumber, EARLY_WARN_SERVICE, "getSingleMessageFieldTree", new Object[] {earlyWarnId , dataSourceNumber});
		TreeNode treeRoot = StringKit.isBlank(result) ? null : SerializationUtils.fromJsonString(result, TreeNode.class);
		CloseCallBack callback = new CloseCallBack(this, "msg_single_content");
		FormShowParameter param = WSMessageEditPlugin.show(message, treeRoot, callback);
		getView().showForm(param);
	}
	/**
	 * Steps run in a fixed order: permission, validation, loading the stored or a blank schedule,
	 * assembly by each holder, store, job sync, clearing the dirty flag, then the app log entry.
	 * It returns false only on a permission or validation failure.
	 */
	private boolean doSave() {
		if (!EarlyWarnPermission.permissionVerification(EarlyWarnPermissionEnum.SAVE, Long.parseLong(RequestContext.get().getUserId()), APPID, ENTITY_NAME)) {
			showNoPermissionErrorNotification(ResManager.loadKDString("保存", "WarnScheduleEditPlugin_18", "bos-earlywarn"));
			return false;
		}
		String bizAppId = detailViewHolder.getBizAppId();
		if (!checkData(bizAppId)) {
			return false;
		}
		String id = detailViewHolder.getId();

		WarnScheduleMetadata metadata;
		// An id that is not stored yet gets a blank template, so saving creates a new schedule.
		if (WarnScheduleMetaServiceHelper.idExists(id)) {
			metadata = WarnScheduleMetaServiceHelper.loadMetaById(id,false);
		} else {
			metadata = WarnScheduleTemplate.createBlankMeta();
		}
		detailViewHolder.assemble(metadata);
		conditionViewHolder.assemble(metadata);
		messageViewHolder.assemble(metadata);
		WarnScheduleMetaServiceHelper.save(metadata);
		JobKit.sync(metadata);
		// beforeClosed prompts whenever the model is dirty, so without this reset closing right
		// after a save would still ask to discard changes.
		this.getModel().setDataChanged(false);
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setOpName(ResManager.loadKDString("保存", "EarlyWarnCommon_Save", BOS_EARLYWARN));
		logInfo.setOpDescription(ResManager.loadKDString("保存成功。", WARN_SCHEDULE_EDIT_PLUGIN_8, BOS_EARLYWARN));
		logInfo.setBizObjID(FORM_NUMBER);
		LogUtils.addLog(this.getView(), logInfo);
		return true;
	}

	private boolean checkData(String bizAppId) {
		// The && stops at the first holder that fails, so later sections are not checked in that
		// pass.
		return detailViewHolder.checkData() &&
				conditionViewHolder.checkData(bizAppId) &&
				messageViewHolder.checkData();
	}
	
	private void showPeriodDialog() {
		WSPeriodBo period = detailViewHolder.getMonitorPeriod();
		// The dialog returns a map that closedCallBack passes to
		// detailViewHolder.changeMonitorPeriod.
		FormShowParameter parameter = WarnSchedulePeriodDialogPlugin.show(period, new CloseCallBack(this, "monitor_period"));
		getView().showForm(parameter);
		
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first entry of the change set is used, and a change whose old and new values
		// have equal string forms is ignored.
		ChangeData[] changeDataArr = e.getChangeSet();
		if (CollectionKit.isEmpty(changeDataArr)) {
			return;
		}
		ChangeData data = changeDataArr[0];
		IDataEntityProperty property = e.getProperty();
		String newVal = StringKit.toSafeString(data.getNewValue());
		String oldVal = StringKit.toSafeString(data.getOldValue());
		if (newVal.equals(oldVal)) {
			return;
		}
		String name = property.getName();
		// The detail and condition holders always follow the new early-warning object. Message
		// content is reset only when the number really changed, and the tip appears only if there
		// was an old one. E.g. "" to EW1 resets quietly, EW1 to EW2 resets and shows the tip.
		if ("early_warn".equals(name) ) {
			DynamicObject oldEarlyWarn = (DynamicObject)data.getOldValue();
			DynamicObject earlyWarn = (DynamicObject)data.getNewValue();
			detailViewHolder.changeEarlyWarn(earlyWarn);
			String earlyWarnNumber = earlyWarn == null ? "" : earlyWarn.getString("number");
			CloseCallBack callback = new CloseCallBack(this, "container_custom_form");
			conditionViewHolder.changeEarlyWarn(earlyWarnNumber, callback);
			String oldEarlyWarnNumber = oldEarlyWarn == null ? "" : oldEarlyWarn.getString("number");
			
			if (!StringKit.equals(oldEarlyWarnNumber, earlyWarnNumber)) {
				messageViewHolder.changeEarlyWarn();
				if(StringKit.isNotBlank(oldEarlyWarnNumber)) {
					String msg = ResManager.loadKDString("预警对象已修改，请重新设置预警内容。", "WarnScheduleEditPlugin_12", BOS_EARLYWARN);
					getView().showTipNotification(msg);
				}
			}
		}else if("biz_app".equals(name)){
			Object oldValue = e.getChangeSet()[0].getOldValue();
			if(oldValue!=null){
				getModel().setValue("early_warn", null);
			}
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		if(StringKit.isBlank(actionId) || null == returnData) {
			return;
		}
		switch(actionId) {
		case "monitor_period":
			detailViewHolder.changeMonitorPeriod((Map<String, Object>)returnData);
			break;
		case "msg_receiver":
			messageViewHolder.setSelectedReceiverTypes((List<WarnMessageReceiverType>)returnData);
			break;
		case "msg_single_content":
			messageViewHolder.setSingleContent((String) returnData);
			break;
		case "msg_merge_content":
			messageViewHolder.setMergeContent((String)returnData);
			break;
		default:break;
		}
	}


	/**
	 * Builds the parameter that opens this form in a new main tab. The three custom parameters are
	 * the ones afterCreateNewData reads back, and callback is called when the tab closes.
	 */
	public static FormShowParameter show(String bizAppId, String warnScheduleId, boolean copy, CloseCallBack callback) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(FORM_NUMBER);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setCloseCallBack(callback);
		parameter.setCustomParam(PARAM_BIZ_APP_ID, bizAppId);
		parameter.setCustomParam(PARAM_WARN_SCHEDULE_ID, warnScheduleId);
		parameter.setCustomParam(PARAM_COPY, copy);
		return parameter;
	}
	
	/**
	 * The message is filled with this form's caption and the refused operation's name, in that
	 * order.
	 */
	private void showNoPermissionErrorNotification(String opName) {
		// 您没有“%s”的“%s”操作的功能权限。
		getView().showErrorNotification(String.format(ResManager.loadKDString("您没有“%s”的“%s”操作的功能权限。", "WarnScheduleEditPlugin_19", "bos-earlywarn"), getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue(), opName));
	}
}
