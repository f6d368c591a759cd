/*
 * Drives a scheme form whose template combos list script templates instead of print templates. On
 * bind, it takes the bill form number from the show parameter or the bound record. It then fills
 * both the default and per-condition template combos with every script template, sorted by name.
 * Condition rows edit their filter through the same modal filter editor and close-callback round
 * trip as the printing scheme form. The form has no save checks, and closing skips the
 * unsaved-changes check.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ScritptPriorityPlugin extends AbstractBasePlugIn implements ClickListener, BeforeF7SelectListener {


	private final static String F_FILTERNAME = "filtername";
	public static final String F_BILLFORMID = "billformid";
	private final static String EE_ENTRYENTITY = "complexsetting";

	private final static String FORMID_FORMMETA = "bos_scripttemplate";// 脚本模板

	@Override
	public void registerListener(EventObject event) {
		BasedataEdit bsdPrintTpl = getView().getControl(F_BILLFORMID);
		bsdPrintTpl.addBeforeF7SelectListener(this);
		this.addClickListeners(F_FILTERNAME);
	}
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Turning off the data-change check lets the form close without the unsaved-changes
		// prompt.
		e.setCheckDataChange(false);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Only the show parameter and the bound record are tried, with no page cache and no blank
		// check. The result is written back even when blank, and getScriptSetting does not filter
		// by it.
		String formId = (String) getView().getFormShowParameter().getCustomParam(F_BILLFORMID);
		if (StringUtils.isBlank(formId)) {
			Object bizEntity = getModel().getValue(F_BILLFORMID);
			if (bizEntity != null) {
				formId = ((DynamicObject) bizEntity).getString("number");

			}
		}
		getModel().setValue(F_BILLFORMID, formId);
		// the script templates fill the template combos of the scheme (default and per condition)
		Map<String, String> templates = getScriptSetting(formId);
		// Both combos are always reset, so an empty template list leaves them without items.
		initDefaultCombo("defaulttemplate", templates, false);
		initDefaultCombo("filtertemplateid", templates, false);
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String controlKey = control.getKey();
		if (F_FILTERNAME.equals(controlKey)) {
			showFilterEditer();
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		FormShowParameter showParameter = event.getFormShowParameter();
		Map<String, Object> configInfo = getView().getFormShowParameter().getCustomParams();
		String currentNodeId = (String) configInfo.get("currentNodeId");
		// Only list-style selectors receive the node id, which is copied from this form's custom
		// parameters and may be null.
		if (showParameter instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) showParameter;
			listShowParameter.setCustomParam("currentNodeId", currentNodeId);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// A null return leaves the row alone; otherwise name and condition go to the row that is
		// current in complexsetting at this point.
		if (F_FILTERNAME.equals(evt.getActionId())) {
			@SuppressWarnings("unchecked")
			Map<String, Object> retData = (Map<String, Object>) evt.getReturnData();
			if (retData != null) {
				int currentRowIndex = this.getModel().getEntryCurrentRowIndex(EE_ENTRYENTITY);
				getModel().setValue(F_FILTERNAME, retData.get("name"), currentRowIndex);
				getModel().setValue("filtercondition", retData.get("condition"), currentRowIndex);
			}
		}
	}

	/**
	 * 过滤界面
	 */
	private void showFilterEditer() {
		int currentRowIndex = this.getModel().getEntryCurrentRowIndex(EE_ENTRYENTITY);
		Object name = getModel().getValue(F_FILTERNAME, currentRowIndex);
		Object condition = getModel().getValue("filtercondition", currentRowIndex);
		Map<String, Object> configInfo = getView().getFormShowParameter().getCustomParams();
		// Falls back from the show parameter to the bound bill form's number. No filter-type check
		// is made here, so every row can open the editor.
		String formId = (String) configInfo.get(F_BILLFORMID);
		if (StringUtils.isBlank(formId)) {
			Object bizEntity = getModel().getValue(F_BILLFORMID);
			if (bizEntity != null) {
				formId = ((DynamicObject) bizEntity).getString("number");

			}
		}
		if (StringUtils.isBlank(formId)) {
			getView().showMessage(
				ResManager.loadKDString("单据标识为空。", "PrintingSchemePlugin_0", "bos-form-business", new Object[0]));
			return;
		}
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
		String entityId = formMeta.getEntityId();
		// A form backed by a separate entity passes that entity's number, so conditions are built
		// against the entity.
		if (!id.equals(entityId)) {
			formId = MetadataDao.getNumberById(entityId);
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bos_printfilterediter");
		showParameter.setCustomParam("formid", formId);
		showParameter.setCustomParam("name", name);
		showParameter.setCustomParam("condition", condition);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		CloseCallBack closeCallBack = new CloseCallBack(this, F_FILTERNAME);
		showParameter.setCloseCallBack(closeCallBack);
		getView().showForm(showParameter);
	}


	/**
	 * 获取模板设置
	 */
	private Map<String, String> getScriptSetting(String formId) {

		Map<String, String> templateMap = new LinkedHashMap<String, String>();

		String orderBy = "name asc";
		// A null filter loads every script template, sorted by name, and the LinkedHashMap keeps
		// that order.
		DynamicObject[] formmetaMap = BusinessDataServiceHelper.load(FORMID_FORMMETA, "id, number, name", null, orderBy);
		if (formmetaMap.length > 0) {
			for (DynamicObject dynamicObject : formmetaMap) {
				// The raw name value is taken through toString and keyed by the primary key as a
				// string.
				String name = dynamicObject.get("name").toString();
				Object pkid = dynamicObject.getPkValue();
				templateMap.put(pkid.toString(), name);
			}
		}
		return templateMap;
	}

	/**
	 * 初始化下拉框数据
	 */
	private void initDefaultCombo(String controlKey, Map<String, String> templatesMap, boolean notEmpty) {
		ComboEdit defaultCombo = this.getView().getControl(controlKey);
		List<ComboItem> comboItems = new ArrayList<ComboItem>(10);

		for (Map.Entry<String, String> entry : templatesMap.entrySet()) {
			ComboItem item = new ComboItem();
			item.setValue(entry.getKey());
			item.setCaption(new LocaleString(entry.getValue()));
			comboItems.add(item);
		}

		// The new list replaces any items the combo held before.
		defaultCombo.setComboItems(comboItems);
	}
}
