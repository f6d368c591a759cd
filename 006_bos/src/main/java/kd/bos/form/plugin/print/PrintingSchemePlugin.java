/*
 * Drives the printing scheme form for one bill form. When data is bound, it finds the bill form's
 * number from the show parameters, the bound record or the page cache. It keeps that number in the
 * page cache and fills the default-template and per-condition template combos with that bill's
 * enabled print templates. Clicking a condition row's filter name opens a modal filter editor, and
 * the close callback writes the result back to the current row. Two row checks can block a save,
 * and once a preference scheme is saved, the bill form's other schemes lose their preference flag.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PrintingSchemePlugin extends AbstractBasePlugIn implements ClickListener, BeforeF7SelectListener {
	private final static String F_FILTERTEMPLATEID = "filtertemplateid";
	private final static String F_DEFAULTTEMPLATE = "defaulttemplate";

	private final static String F_FILTERNAME = "filtername";
	public static final String F_BILLFORMID = "billformid";
	private final static String EE_ENTRYENTITY = "complexsetting";
	/**
	 * The %s placeholder is filled with TABLENAME. The four ? markers are bound in order: modify
	 * time, new preference flag, bill form, and the id of the scheme to leave untouched.
	 */
	private final static String UPDATE_SQL = "update %s set fmodifytime = ?, fispreference = ? where fbillformid = ? and fid <> ?";
	private final static String TABLENAME = "t_bas_printingscheme";

	private final static String FORMID_FORMMETA = "bos_formmeta";// 表单元数据
	private final static String BOS_NOTEPRINT = "bos-noteprint";

	/**
	 * The bill-form selector gets the F7 hook so that beforeF7Select can pass the node id on, and
	 * the filter name cell is made clickable to open the filter editor.
	 */
	@Override
	public void registerListener(EventObject event) {
		BasedataEdit bsdPrintTpl = getView().getControl(F_BILLFORMID);
		bsdPrintTpl.addBeforeF7SelectListener(this);
		this.addClickListeners(F_FILTERNAME);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Three sources are tried in order: the custom show parameter, then the number of the bill
		// form already on the record, then the value cached by an earlier bind of this page.
		String formId = (String) getView().getFormShowParameter().getCustomParam(F_BILLFORMID);
		if (StringUtils.isBlank(formId)) {
			Object bizEntity = getModel().getValue(F_BILLFORMID);
			if (bizEntity != null) {
				formId = ((DynamicObject) bizEntity).getString("number");

			}
		}
		if (StringUtils.isBlank(formId)) {
			formId = getPageCache().get(F_BILLFORMID);
		}
		if (StringUtils.isBlank(formId)) {
			getView().showMessage(ResManager.loadKDString("单据标识为空。", "PrintingSchemePlugin_0", BOS_NOTEPRINT, new Object[0]));
			return;
		}

		// Caching the number lets later binds and initDefaultCombo find it even when neither the
		// show parameter nor the record carries it.
		getPageCache().put(F_BILLFORMID, formId);
		getModel().setValue(F_BILLFORMID, formId);
		Map<String, String> templates = getTemplates(formId);
		// When no templates are found, the combos keep whatever items they already had.
		if (templates != null && templates.size() > 0) {
			initDefaultCombo(F_DEFAULTTEMPLATE, templates, false);
			initDefaultCombo(F_FILTERTEMPLATEID, templates, true);
		}
		// Values set while binding are reset as unchanged, so binding alone does not mark the form
		// dirty.
		this.getModel().setDataChanged(false);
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
	public void afterDoOperation(AfterDoOperationEventArgs arg) {
		super.afterDoOperation(arg);
		// This runs only after a save that produced no error or validation info, and only when the
		// scheme is marked as preference. It then passes the saved id and the bill form's primary
		// key (not its number) to updatePrintInfo.
		if ("save".equals(arg.getOperateKey())) {
			List<IOperateInfo> erroInfos = arg.getOperationResult().getAllErrorOrValidateInfo();
			if (erroInfos.isEmpty()) {
				boolean isDefault = (Boolean) getModel().getValue("ispreference");
				if (isDefault) {
					Object id = this.getModel().getDataEntity().getPkValue();
					DynamicObject formObj = (DynamicObject) getModel().getValue("billformid");
					Object formId = formObj.getPkValue();
					updatePrintInfo(id, formId);
				}
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		// Both checks scan every condition row, and each filtertype value must parse as an integer
		// or parseInt throws. Example: two rows of type 2 plus one checked row without a template
		// cancel the save with only the first message, because the type check is reported first.
		if (StringUtils.equals("save", operate.getOperateKey())) {
			DynamicObjectCollection objs = getModel().getEntryEntity(EE_ENTRYENTITY);
			int filtertypecount = 0;
			boolean existTemplateid = true;
			for (DynamicObject obj : objs) {
				if (Integer.parseInt(obj.getString("filtertype")) == 2) {
					filtertypecount += 1;
				}
				if (obj.getBoolean("ischecked") && StringUtils.isEmpty(obj.getString("filtertemplateid"))) {
					existTemplateid = false;
				}
			}
			if (filtertypecount > 1) {
				this.getView().showTipNotification(ResManager.loadKDString("仅允许添加一条类型为【其它】的条件。", "PrintingSchemePlugin_1", BOS_NOTEPRINT, new Object[0]));
				args.setCancel(true);
			} else if (!existTemplateid) {
				this.getView().showTipNotification(ResManager.loadKDString("启用条件时，打印模板不能为空。", "PrintingSchemePlugin_2", BOS_NOTEPRINT, new Object[0]));
				args.setCancel(true);
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		FormShowParameter showParameter = event.getFormShowParameter();
		Map<String, Object> configInfo = getView().getFormShowParameter().getCustomParams();
		String currentNodeId = (String) configInfo.get("currentNodeId");
		// Only list-style selectors receive the node id, which is copied from this form's own
		// custom parameters and may be null.
		if (showParameter instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) showParameter;
			listShowParameter.setCustomParam("currentNodeId", currentNodeId);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// The action id matches the one given to the CloseCallBack in showFilterEditer. A null
		// return leaves the row unchanged; otherwise name and condition go to the row that is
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
		Object type = getModel().getValue("filtertype", currentRowIndex);
		// Rows of type 2 get no filter editor.
		if (Integer.parseInt(type.toString()) == 2) {
			return;
		}
		// Unlike afterBindData, this lookup has no page-cache fallback.
		Map<String, Object> configInfo = getView().getFormShowParameter().getCustomParams();
		String formId = (String) configInfo.get(F_BILLFORMID);
		if (StringUtils.isBlank(formId)) {
			Object bizEntity = getModel().getValue(F_BILLFORMID);
			if (bizEntity != null) {
				formId = ((DynamicObject) bizEntity).getString("number");

			}
		}
		if (StringUtils.isBlank(formId)) {
			getView().showMessage(ResManager.loadKDString("单据标识为空。", "PrintingSchemePlugin_0", BOS_NOTEPRINT, new Object[0]));
			return;
		}
		// When the form's metadata points at a separate entity, the editor is given that entity's
		// number, so conditions are built against the entity. Example: number x resolves to id A
		// whose entity id is B, so formid becomes the number of B.
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
		String entityId = formMeta.getEntityId();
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
	 * 取消同一单据其它打印方案的偏好设置
	 */
	private void updatePrintInfo(Object id, Object billFormId) {
		// Example: saving scheme 100 as preference for bill form F sets fispreference to 0 and
		// stamps the current time on every other row of F. Row 100 itself is excluded by fid <> ?.
		String sql = String.format(UPDATE_SQL, TABLENAME);
		SqlParameter[] params = new SqlParameter[4];
		params[0] = new SqlParameter("fmodifytime", java.sql.Types.TIMESTAMP, new Date());
		params[1] = new SqlParameter("fispreference", java.sql.Types.CHAR, "0");
		params[2] = new SqlParameter("fbillformid", java.sql.Types.VARCHAR, billFormId);
		params[3] = new SqlParameter("fid", java.sql.Types.BIGINT, id);
		// The update runs in a transaction started with TX.beginNew and closed by
		// try-with-resources. KDException and OrmException are rethrown unchanged, and any other
		// failure is wrapped as an SQL-coded KDException that carries the original message.
		try (TXHandle handle = TX.beginNew()) {
			DB.execute(DBRoute.basedata, sql, params);
		} catch (KDException e) {
			throw e;
		} catch (OrmException e) {
			throw e;
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s.", e.getMessage()) });
		}
	}

	/**
	 * 获取模板设置
	 */
	private Map<String, String> getTemplates(String formId) {
		// Templates are matched on the bill's entity id rather than the form id and loaded sorted
		// by name. The LinkedHashMap keeps that order for the combo items.
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
		String entityId = formMeta.getEntityId();
		Map<String, String> templateMap = new LinkedHashMap<>(3);
		QFilter filter = new QFilter("modeltype", "=", "PrintModel");
		QFilter filter1 = new QFilter("basedatafield", "=", entityId);
		QFilter[] filters = { filter, filter1 };
		String orderBy = "name asc";
		DynamicObject[] formmetaMap = BusinessDataServiceHelper.load(FORMID_FORMMETA, "id, number, name", filters, orderBy);
		if (formmetaMap.length > 0) {
			for (DynamicObject dynamicObject : formmetaMap) {
				Object pkid = dynamicObject.getPkValue();
				// Each template costs one more lookup of its management record, keyed by the
				// template's primary key.
				DynamicObject printTplInfo = BusinessDataServiceHelper.loadSingle("bas_manageprinttpl", "number, name, enable", new QFilter[] { new QFilter("PRINTTPLID", "=", pkid) });
				String name = dynamicObject.getLocaleString("name").getLocaleValue();
				// 模板未启用或无配置模板不显示
				if (printTplInfo == null || !(printTplInfo.get("enable").equals("1") || printTplInfo.get("enable").equals(""))) {
					continue;
				}
				// The key is the template's primary key as a string, and the value is its name in
				// the current locale.
				templateMap.put(pkid.toString(), name);
			}
		}
		return templateMap;
	}

	/**
	 * 初始化下拉框数据
	 */
	private void initDefaultCombo(String controlKey, Map<String, String> templatesMap, boolean notEmpty) {
		// Items are rebuilt from the map in its iteration order and replace any earlier ones.
		ComboEdit defaultCombo = this.getView().getControl(controlKey);
		List<ComboItem> comboItems = new ArrayList<ComboItem>(10);

		for (Map.Entry<String, String> entry : templatesMap.entrySet()) {
			ComboItem item = new ComboItem();
			item.setValue(entry.getKey());
			item.setCaption(new LocaleString(entry.getValue()));
			comboItems.add(item);
		}

		defaultCombo.setComboItems(comboItems);
		// A new scheme only: a saved one keeps its own default template.
		if (F_DEFAULTTEMPLATE.equals(controlKey) && ObjectUtils.isEmpty(getModel().getDataEntity().getPkValue())) {
			// The default is looked up for the bill form resolved in afterBindData (nothing sets a
			// "formid" parameter). It is only applied when one is found, so an existing value stays
			// otherwise.
			String formId = getPageCache().get(F_BILLFORMID);
			String defaulttpId = getDefaulttplInManangeTool(formId);
			if (StringUtils.isNotBlank(defaulttpId)) {
				getModel().setValue(F_DEFAULTTEMPLATE, defaulttpId);
			}
		}

	}

	/**
	 * Looks up cached management records for this bill form that are flagged as default. It
	 * returns the primary key of the first record that has a print template, cast to String, or
	 * null when none has one.
	 */
	protected String getDefaulttplInManangeTool(String formId) {
		String tplId = null;
		QFilter[] qFilters = new QFilter[2];
		qFilters[0] = new QFilter("billformid", "=", formId);
		qFilters[1] = new QFilter("isdefault", "=", Boolean.TRUE);
		
		Map<Object, DynamicObject> cacheDatas = BusinessDataServiceHelper.loadFromCache("bas_manageprinttpl", "printtplid.id", qFilters);
		if (!cacheDatas.isEmpty()) {
			for (Map.Entry<Object, DynamicObject> cacheData : cacheDatas.entrySet()) {
				DynamicObject manageToolObj = cacheData.getValue();
				DynamicObject printtplObj = (DynamicObject) manageToolObj.get("printtplid");
				if (printtplObj != null) {
					tplId = (String) printtplObj.getPkValue();
					break;
				}
			}
		}
		return tplId;
	}

}
