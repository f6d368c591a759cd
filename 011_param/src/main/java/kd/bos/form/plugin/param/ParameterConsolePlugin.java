/*
 * Runs a system-parameter console: a left tree holds a "public parameter" node, clouds and apps,
 * and a panel on the right hosts the parameter form bound to the selected node, opened for one
 * organization and, when enabled, one account book type. afterCreateNewData builds the tree,
 * stores it as JSON in the page cache and selects a starting node. Tree clicks and searches go
 * through the private treeNodeClick, and refresh repeats the same steps; they lazily load the
 * node's bound form id, fill the org and account book fields, check permissions and open the form
 * in the panel. Changing the org or account book reopens that form, and the save toolbar item
 * serializes the opened form's data and writes it through ParameterWriter. State between handlers
 * lives only in page-cache keys (nodeId, paramFormId, TabParaSettings_PageId, viewTypeId,
 * permOrgIds, selectedAcctBook, the tree JSON), so each handler depends on an earlier one having
 * filled them.
 */
package kd.bos.form.plugin.param;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IParameterModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.dataentity.SingleORM;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.model.AdminType;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Form plugin for the console itself; it registers as listener for tree node clicks, the org
 * field's F7 selection and the search box, and every parameter form it opens is a child page
 * tracked by its page id.
 */
public class ParameterConsolePlugin extends AbstractFormPlugin implements TreeNodeClickListener, BeforeF7SelectListener, SearchEnterListener {
    private static final String TREEKEY = "paratree";
    private static final String HEADPANEL = "headpanel";
    private static final String SPLITCONTAINER = "splitcontainerap";
    protected static final String BtnGroupCtl = "groupcontrol";
    private static final String BTNSAVE = "save";
    private static final String FIELD_VIEWTYPE = "viewtype";
    private static final String FIELD_ACTBOOK = "acctbook";
    private static final String FIELD_ORG = "orgfield";
    /**
     * Org view type used whenever no view type has been cached, in page cache lookups and in
     * getFormShowParameter.
     */
    private static final String DEFAULTVIEWTYPE = "15";
    /**
     * Page-cache key holding the org function (view type) chosen for the current app, written by
     * setViewTypeData and read by initialize, itemClick and propertyChanged.
     */
    private static final String CACHEKEY_VIEWTYPE = "orgF7SelViewTreeType";
    /**
     * Page-cache flag set to "true" once an app with a non-blank orgfunc has been selected;
     * initialize uses it to decide whether the org F7 gets an org function.
     */
    private static final String HASVIEWTYPE = "hasViewType";
    private static final String DISMENSIONSETFORM = "bos_param_dimensionset";
    private static final String PUBLICPARAMETERID = "public_parameter";
    /**
     * App id compared in clickFirstCloudNode; when the parent page's app resolves to this id, the
     * public parameter node is selected instead of an app node.
     */
    private static final String FULL_CONFIG_APP = "18XR3MJ0W0ET";
    private static final String VISIBLE = "visible";
    private static final String DEPLOYSTATUS = "deploystatus";
    /**
     * Page-cache key for the JSON of the whole tree, including each node's lazily loaded [formId,
     * acctBookEnabled] data.
     */
    private static final String TREENODECACHE = "treenodecache";
    private static final String COMMON_PARAMETERS = "_commonparameters";
    private static final String CLOUD = "CLOUD";
    /**
     * Page-cache key for the page id of the parameter form currently shown in the panel; its
     * absence means no form is open.
     */
    private static final String TABPARASETTINGS_PAGEID = "TabParaSettings_PageId";
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    private static final String BOS_PARAMETER = "bos-parameter";
    private static final String ORGFIELD_ID = "orgField_id";
    private static final String CLOUDID = "cloudId";
    private static final String APPID = "appId";
    private static final String SUCCESS = "success";
    private static final String HAS_FORM_PERM = "hasFormPerm";
    private static Log log = LogFactory.getLog(ParameterConsolePlugin.class);

    /**
     * Wires listeners and restores the org F7's state from the page cache. Cases: hasViewType set
     * and view type "10" gives setOrgFunc("10"); hasViewType set and the default view type leaves
     * the org function untouched; no hasViewType gives setOrgFunc(null), so no app-specific org
     * function applies.
     */
    public void initialize() {
		OrgEdit edit = getControl(FIELD_ORG);
		edit.addBeforeF7SelectListener(this);

		TreeView tree = getControl(TREEKEY);
		tree.addTreeNodeClickListener(this);

		// 工具栏与账簿控件点击事件
		addItemClickListeners("toolbarap");
		addClickListeners(FIELD_ACTBOOK);

		// search控件查询事件
		Search search = getView().getControl("searchap");
		search.addEnterListener(this);

		IPageCache pageCache = this.getPageCache();
		String isViewType = pageCache.get(HASVIEWTYPE);
		// Falls back to the default view type when setViewTypeData has not cached one yet.
		String viewType = pageCache.get(CACHEKEY_VIEWTYPE) == null ? DEFAULTVIEWTYPE : pageCache.get(CACHEKEY_VIEWTYPE);
		String viewTypeId = pageCache.get("viewTypeId");
		edit.setViewTypeCache(viewTypeId);
		if (StringUtils.isNotBlank(isViewType)) {
			if (!viewType.equals(DEFAULTVIEWTYPE)) {
				edit.setOrgFunc(viewType);
			}
		} else {
			edit.setOrgFunc(null);
		}
	}

	/**
	 * Limits the org F7 list to the ids cached under permOrgIds by getFirstPermOrg. Nothing is
	 * filtered until a parameter form id has been cached by showParameterForm, because the
	 * permitted orgs depend on that form.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		FormShowParameter showParameter = event.getFormShowParameter();
		if (showParameter instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) showParameter;
			Object cachedId = this.getPageCache().get("paramFormId");
			if (cachedId == null) {
				return;
			}
			String ids = this.getPageCache().get("permOrgIds");
			List<Long> orgIds = null;
			// When the cached id list is blank, orgIds stays null and the filter is built with
			// that null list.
			if (StringUtils.isNotBlank(ids)) {
				orgIds = SerializationUtils.fromJsonStringToList(ids, Long.class);
			}
			QFilter f = new QFilter("id", "in", orgIds);
			listShowParameter.getListFilterParameter().setFilter(f);
		}
	}

	/**
	 * 数据创建后被调用。
	 * 
	 * @param e
	 *            事件对象
	 */
	public void afterCreateNewData(EventObject e) {

		// The "all" values for visible and deploystatus are what getCloudData and getAppData read
		// to apply no visibility or deployment filter.
		String level = "unit";
		String visible = "all";
		String deploystatus = "all";

		IPageCache pageCache = this.getPageCache();
		pageCache.put("level", level);
		pageCache.put(VISIBLE, visible);
		pageCache.put(DEPLOYSTATUS, deploystatus);

		// The tree is cached as JSON because later requests (click, refresh, search) rebuild it
		// from this cache rather than querying again.
		TreeNode root = buildRootNode();
		pageCache.put(TREENODECACHE, SerializationUtils.toJsonString(root));

		TreeView tree = getView().getControl(TREEKEY);
		tree.addNode(root);
		// isInit must be set before any node is selected, since setViewTypeName only writes the
		// view type field and viewTypeId once this flag is "true".
		this.getPageCache().put("isInit", "true");
		clickFirstCloudNode(root);

        // 界面设置参数单组织场景
        SingleOrgContextHelper.createSystemParamSingleOrgContext(this.getView(), false);
    }

    /**
     * 检查是否拥有保存组织及参数的修改权限，没有权限的终端用户将不能修改相应表单的参数
     */
    private void checkButtonEnable(String paramFormId) {

        // Both the console form and the parameter form need modify permission in the current org.
        // For the public parameter node only save is enabled; the dimension button stays as
        // setViewTypeAndOrgStatus left it, which is disabled when no app id is selected.
        Map<String, Object> consolePermResult = checkPermission("modify", this.getView().getFormShowParameter().getFormId());
        Map<String, Object> permResult = checkPermission("modify", paramFormId);
        if (Boolean.TRUE.equals(consolePermResult.get(SUCCESS)) && Boolean.TRUE.equals(permResult.get(SUCCESS))) {
            String nodeID = this.getPageCache().get("nodeId");
            if ("public_parameter".equals(nodeID)) {
                this.getView().setEnable(Boolean.TRUE, "save");
            } else {
                this.getView().setEnable(Boolean.TRUE, "save", "groupcontrol");
            }
        } else {
            this.getView().setEnable(Boolean.FALSE, "save", "groupcontrol");
        }
    }

	/**
	 * Only a click on the account book field is handled: it opens a single-select list of account
	 * book types whose close callback uses the field key as action id.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		if (source.getKey().equalsIgnoreCase(FIELD_ACTBOOK)) {
			ListShowParameter para = ShowFormHelper.createShowListForm("bd_accountbookstype", true);
			para.setMultiSelect(false);
			CloseCallBack callback = new CloseCallBack(this, FIELD_ACTBOOK);
			para.setCloseCallBack(callback);
			this.getView().showForm(para);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if (FIELD_ACTBOOK.equalsIgnoreCase(closedCallBackEvent.getActionId())) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			// Cancelling the list returns no rows and leaves field and cache unchanged.
			if (rows == null || rows.isEmpty()) {
				return;
			}

			StringBuilder responser = new StringBuilder();
			// With multi-select off there is one row; if several came back, the names would be
			// joined by spaces and only the last row would stay cached.
			for (ListSelectedRow row : rows) {
				responser.append(row.getName()).append(' ');
				this.getPageCache().put("selectedAcctBook", SerializationUtils.toJsonString(row));
			}
			responser = new StringBuilder(responser.toString().trim());
			this.getModel().setValue(FIELD_ACTBOOK, responser.toString());
		}
	}

	/**
	 * Forwards the clicked node id to the private treeNodeClick, which holds the selection logic
	 * shared with search.
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		treeNodeClick(evt.getNodeId().toString());
	}

	/*
	 * 设置“展示所有组织”选项组的可见性以及所有组织和账簿信息是否可编辑
	 */
	private void setViewTypeAndOrgStatus(String cloudId, String appId, boolean visible) {
		// A blank appId means a cloud node, the public parameter node or the root is selected: the
		// head panel is hidden and the dimension button disabled. For app nodes the account book
		// field follows visible, the acctBookEnabled flag from the node's data, and only if the
		// model has that property.
		IFormView formView = this.getView();
		if (StringUtils.isBlank(appId)) {
			// 选择云节点时候
			formView.setVisible(Boolean.FALSE, HEADPANEL);
			formView.setEnable(Boolean.FALSE, BtnGroupCtl);
		} else {
			// 选择应用节点时候
			formView.setEnable(Boolean.TRUE, BtnGroupCtl);
			formView.setVisible(Boolean.TRUE, FIELD_VIEWTYPE, FIELD_ORG, HEADPANEL);

			DynamicProperty acctbook = this.getModel().getDataEntityType().getProperty(FIELD_ACTBOOK);
			if (acctbook != null) {
				formView.setVisible(visible, FIELD_ACTBOOK);
			}
		}
	}

	/**
	 * Closes the previously opened parameter form by sending a closeWindow client action for its
	 * page id, then drops the cached page id so itemClick treats the panel as empty.
	 */
	private void closeParameterForm() {
		// 关闭之前的参数
		String pageId = this.getPageCache().get(TABPARASETTINGS_PAGEID);
		if (pageId != null) {
			Map<String, Object> arg = new HashMap<>();
			arg.put("pageId", pageId);
			IClientViewProxy viewProxy = this.getView().getService(IClientViewProxy.class);
			viewProxy.addAction("closeWindow", arg);
			this.getPageCache().remove(TABPARASETTINGS_PAGEID);
		}
	}

	/*
	 * 根据云节点还是应用节点参数来更新‘组织F7’组织树类型
	 */
	private void setViewTypeData(String cloudId, String appId) {
		// Decides the org view type for the selection and shows its name. Both ids blank (public
		// parameter node): reuse the cached type or the default. Cloud node: nothing changes. App
		// node: read the app's orgfunc; for example orgfunc "10" caches "10" and sets hasViewType,
		// while a blank orgfunc caches the default.
		String viewType = DEFAULTVIEWTYPE;
		IPageCache pageCache = this.getPageCache();
		// Both ids are blank for the public parameter node, whose node carries no cloud or app
		// type.
		if (StringUtils.isBlank(cloudId) && StringUtils.isBlank(appId)) {
			if (pageCache.get(CACHEKEY_VIEWTYPE) != null) {
				viewType = pageCache.get(CACHEKEY_VIEWTYPE);
			}
		} else if (StringUtils.isNotBlank(cloudId) && StringUtils.isBlank(appId)) {
			// 选中云节点直接返回
			return;
		} else {
			// The app's orgfunc is looked up by app id on the bizapp entity.
			ORM orm = ORM.create();
			QFilter qFilter = new QFilter("id", "=", appId);
			DynamicObject bizApp = orm.queryOne(BOS_DEVPORTAL_BIZAPP, new QFilter[] { qFilter });
			if (bizApp != null && StringUtils.isNotBlank(bizApp.get("orgfunc"))) {
				viewType = bizApp.get("orgfunc").toString();
				// 如果有值那么左边树应该要有权限不为15的组织根节点
				pageCache.put(HASVIEWTYPE, "true");
			}
			// Cached even when the app has no orgfunc, so a previous app's view type never carries
			// over.
			pageCache.put(CACHEKEY_VIEWTYPE, viewType);
		}
		setViewTypeName(viewType);
	}

	/**
	 * 界面组织类别
	 */
	private void setViewTypeName(String viewType) {
		// Writes the view type's display name to the field and stores viewTypeId, which
		// getFirstPermOrg and showParameterForm later read; before isInit is set neither happens.
		if ("true".equals(this.getPageCache().get("isInit"))) {
			this.getModel().setValue(FIELD_VIEWTYPE, ParameterUtils.getViewTypeName(viewType));
			this.getPageCache().put("viewTypeId", viewType);
		}
	}

	/**
	 * 工具栏按钮点击处理：设置维度、保存、刷新
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		// Handles the dimension, save and refresh toolbar items. The cached view type travels to
		// the dimension form, and parameterView is the open parameter form found through its
		// cached page id.
		IPageCache pageCache = this.getPageCache();
		Object cachedType = pageCache.get(CACHEKEY_VIEWTYPE);
		String viewType = cachedType != null ? (String) cachedType : DEFAULTVIEWTYPE;
		IFormView parameterView = null;
		parameterView = this.getView().getViewNoPlugin(pageCache.get(TABPARASETTINGS_PAGEID));
		String itemKey = evt.getItemKey();
		// Without an open parameter form only refresh can proceed; dimension and save need the
		// form's data.
		if (parameterView == null && !"refresh".equals(itemKey)) {
			return;
		}

		// Opens the dimension settings form in a new main tab for the current parameter form, org
		// and view type.
		if (BtnGroupCtl.equals(itemKey)) {
			String paramFormId = pageCache.get("paramFormId");
			if (paramFormId == null) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择参数单。", "ParameterConsolePlugin_0", BOS_PARAMETER, new Object[0]));
				return;
			}

			// 所属组织未选择时不能设置维度
			if (Long.parseLong(this.getModel().getValue(ORGFIELD_ID).toString()) == 0) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择组织。", "ParameterConsolePlugin_1", BOS_PARAMETER, new Object[0]));
				return;
			}

			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(DISMENSIONSETFORM);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			parameter.setCustomParam("paramFormId", paramFormId);
			// 当前组织ID
			parameter.setCustomParam("orgId", this.getModel().getValue(ORGFIELD_ID));
			parameter.setCustomParam("viewTreeType", viewType);

			if (parameterView == null) {
				return;
			}

			// 传递加密标识
			IPageCache parameterPageCache = parameterView.getService(IPageCache.class);
			// Passes on the parameter form's gcLockFieldKey from its own page cache, when it has
			// one.
			String cache = parameterPageCache.get("gcLockFieldKey");
			if (cache != null) {
				parameter.setCustomParam("gcLockFieldKey", cache);
			}
			// 传递参数发布对象ID
			Map<String, String> ids = this.getCloudAndAppId();
			ParamPublishObject param = ParameterReader.getParameterObject(ids.get(CLOUDID), ids.get(APPID));
			parameter.setCustomParam("paramId",param.getId());
			this.getView().showForm(parameter);
		} else if ("save".equals(itemKey)) {
			// Save path: permission checks, required-field check, serialization with checkbox
			// defaults, account book choice, write, cache clearing and an operation log entry.
			ILogService logService = ServiceFactory.getService(ILogService.class);
			String msg = "";
			String pageId = pageCache.get(TABPARASETTINGS_PAGEID);
			// Both the cached page id and the live parameter view must exist; otherwise an error
			// notification is shown and logged.
			if (pageId != null && parameterView != null) {
				IDataModel parameterModel = parameterView.getService(IDataModel.class);
				DynamicObject dataEntity = parameterModel.getDataEntity();
				// 检查当前用户是否拥有参数相应表单的修改权限
				Map<String, Object> permResult = checkPermission("modify", dataEntity.getDataEntityType().getName());
				if (Boolean.FALSE.equals(permResult.get(SUCCESS))) {
					this.getView().showTipNotification(permResult.get("msg").toString());
					return;
				}

				// 检查参数单所属组织下是否拥有这条数据的权限，如果有权限才允许保存
				permResult = checkPermission("modify", this.getView().getFormShowParameter().getFormId());
				if (Boolean.FALSE.equals(permResult.get(SUCCESS))) {
					this.getView().showTipNotification(permResult.get("msg").toString());
					return;
				}

				// The serializer includes non-database properties and skips complex properties, so
				// the stored JSON holds the form's simple field values.
				DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
						dataEntity.getDynamicObjectType());
				binder.setOnlyDbProperty(false);
				DcJsonSerializer jser = new DcJsonSerializer(binder);
				jser.setSerializeComplexProperty(false);
				parameterView.invokeOperation("donothing");
				// 处理必录字段提示标识
				List<FieldTip> fieldKeys = this.getMustInputKey(dataEntity);
				parameterView.showFieldTips(fieldKeys);
				this.getView().sendFormAction(parameterView.getParentView());
				int errotNum = fieldKeys.size();

				// Builds one placeholder per missing field. For keys ["eid", "note"] the pattern
				// becomes "请按要求填写“%s”,“%s”。", filled with the label for eid from matchParamName
				// and the display name of note.
				if (errotNum != 0) {
					StringBuilder describ = new StringBuilder().append(ResManager.loadKDString("请按要求填写",
							"ParameterConsolePlugin_13", BOS_PARAMETER, new Object[0]));
					List<String> fiedKeyTypes = new ArrayList<>(16);
					for (int i = 0; i < errotNum; i++) {
						if (i == errotNum - 1) {
							describ.append("“%s”。");
						} else {
							describ.append("“%s”,");
						}
						String paramKey = fieldKeys.get(i).getFieldKey();
						// matchParamName returns the key unchanged when it has no fixed label,
						// which is the signal to fall back to the property's display name.
						String paramName = matchParamName(paramKey);
						if (paramName.equals(paramKey)) {
							paramName = dataEntity.getDataEntityType().getProperties().get(paramKey).getDisplayName()
									.getLocaleValue();
						}
						fiedKeyTypes.add(paramName);
					}
					// The assembled pattern is passed as the resource text under key Save_10 and
					// then formatted with the collected names.
					this.getView().showTipNotification(String.format(ResManager.loadKDString(describ.toString(), "Save_10", BOS_PARAMETER, new Object[0]),
							fiedKeyTypes.toArray()));
					return;
				} else {
					String jsonString = jser.serializeToString(dataEntity, null);
					Map<String, Object> jsonStringMap = SerializationUtils.fromJsonString(jsonString, Map.class);
					// 兼容界面保存，将“勾选”字段的默认值存入DB
					DataEntityPropertyCollection prop = dataEntity.getDynamicObjectType().getProperties();
					for (IDataEntityProperty p : prop) {
						if ((p instanceof BooleanProp) && ((BooleanProp) p).getDefValue() != null
								&& jsonStringMap.get(p.getName()) == null) {
							if ((Boolean) ((BooleanProp) p).getDefValue()) {
								jsonStringMap.put(p.getName(), true);
							} else {
								jsonStringMap.put(p.getName(), false);
							}
						}
					}

					jsonString = SerializationUtils.toJsonString(jsonStringMap);
					IParameterModel model = (IParameterModel) parameterModel;
					String cloudId = model.getParamCloudId();
					String appId = model.getParamAppId();
					long acctBookId;
					// 未启用账簿控制时账簿ID为0，否则优先取界面选择的账簿
					if (!enableAcctBook(cloudId, appId)) {
						acctBookId = 0L;
					} else {
						acctBookId = model.getAcctBookId();

						String selectAcctbook = pageCache.get("selectedAcctBook");
						if (StringUtils.isNotBlank(selectAcctbook)) {
							ListSelectedRow selectedRow = SerializationUtils
									.fromJsonString(selectAcctbook, ListSelectedRow.class);
							Object acctBookObj = selectedRow.getPrimaryKeyValue();
							if (acctBookObj != null) {
								acctBookId = (Long) acctBookObj;
							}
						}
					}

					// Stores the JSON for the cloud or app, view type, org and account book id
					// taken from the parameter model.
					ParameterWriter.saveSystemParameter(cloudId, appId, model.getViewType(), model.getOrgId(), acctBookId, jsonString);

					// 清除默认组织的全局缓存
					if (null != model.getOrgId() && model.getOrgId().equals(100000L)) {
						LocalCacheUtils.remove(RequestContext.get().getAccountId() + COMMON_PARAMETERS);
					}

					msg = ResManager.loadKDString("保存成功。", "ParameterConsolePlugin_2", BOS_PARAMETER, new Object[0]);
					this.getView().showSuccessNotification(msg);

				}
			} else {
				msg = ResManager.loadKDString("保存失败：请检查是否打开参数表单或检查操作权限。", "ParameterConsolePlugin_3", BOS_PARAMETER, new Object[0]);
				this.getView().showErrorNotification(msg);
			}

			// The log entry records the success or failure message; the early returns above for
			// permission or required fields add no log.
			AppLogInfo logInfo = buildLogInfo(msg, RequestContext.get().getOrgId());
			logService.addLog(logInfo);

		} else if ("refresh".equals(itemKey)) {
			// 关闭配置参数界面
			closeParameterForm();

			// Refresh keeps the current selection: the node is looked up in the old cached tree
			// before the tree is rebuilt from the database.
			String nodeID = this.getPageCache().get("nodeId");

			TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREENODECACHE), TreeNode.class);
			TreeNode checkedNode = root.getTreeNode(nodeID, 10);

			TreeView tree = (TreeView) this.getControl(TREEKEY);

			// The rebuilt tree replaces the cached JSON, so lazily loaded node data from before
			// the refresh is gone from the cache.
			root = buildRootNode();
			this.getPageCache().put(TREENODECACHE, SerializationUtils.toJsonString(root));

			// All client nodes are removed and the new root added, so apps newly configured or
			// deployed show up.
			tree.deleteAllNodes();
			tree.addNode(root);
			// The previous node is restored only if it existed before and still exists after the
			// rebuild; otherwise the first node is selected again.
			if (checkedNode != null && root != null && root.getTreeNode(nodeID, 10) != null) {
				tree.focusNode(checkedNode);
				tree.expand(checkedNode.getParentid());
				// 判断有没有缓存数据，没有则从后台取
				Object nodeData = checkedNode.getData();
				// Data that is null or still the string "cloud" or "app" means the bound form is
				// not loaded yet: that string becomes the node type and queryBindParameter fills
				// the data with [formId, acctBookEnabled].
				if (nodeData == null || nodeData.equals("cloud") || nodeData.equals("app")) {
					if (nodeData != null) {
						checkedNode.setType((String) checkedNode.getData());
						checkedNode.setData(null);
					}
					this.queryBindParameter(checkedNode);
					this.getPageCache().put(TREENODECACHE, SerializationUtils.toJsonString(root));
				}

				// 返回应用绑定的参数表单
				List<Object> data = (List) checkedNode.getData();

				// Index 0 of the node data is the bound form id and index 1 the account book flag;
				// without data no form opens and account books stay hidden.
				String formId = data == null ? null : data.get(0).toString();
				Boolean visible = data == null ? Boolean.FALSE : (Boolean) data.get(1);

				String cloudId = null, appId = null;
				if (CLOUD.equalsIgnoreCase(checkedNode.getType())) {
					cloudId = checkedNode.getId();
				} else if ("APP".equalsIgnoreCase(checkedNode.getType())) {
					// For app nodes the app's current publish object must still name the cached
					// form id; a different one means the binding changed since the tree was
					// cached, so the user is told to reopen.
					if (!"public_parameter".equals(nodeID)) {
						ParamPublishObject param = ParameterReader.getParameterObject(null, nodeID);
						if (param == null) {
							return;
						}

						String paraObjectNumber = param.getFormId();
						if (!paraObjectNumber.equals(formId)) {
							this.getView().showTipNotification(ResManager.loadKDString("当前应用配置参数已经切换，请重新进入系统参数。",
									"ParameterConsolePlugin_14", BOS_PARAMETER, new Object[0]));
							return;
						}
					}

					appId = checkedNode.getId();
				}

				setViewTypeData(cloudId, appId);

				// 设置“展示所有组织”选项组的可见性以及所有组织和账簿信息是否可编辑
				setViewTypeAndOrgStatus(cloudId, appId, visible);

				showParameterForm(formId, cloudId, appId);
				// 单组织场景
				SingleOrgContextHelper.createSystemParamSingleOrgContext(this.getView(), visible);
			} else {
				// The old selection no longer exists in the rebuilt tree, so the starting
				// selection logic runs as on first load.
				clickFirstCloudNode(root);
				// 单组织场景
				SingleOrgContextHelper.createSystemParamSingleOrgContext(this.getView(), false);
			}
		}
	}

	/**
	 * Collects an error tip for each required FieldProp or BasedataProp whose value is blank, in
	 * property order; checkboxes are skipped since they always hold a value. An empty list means
	 * save may proceed.
	 */
	private List<FieldTip> getMustInputKey(DynamicObject dataEntity) {
		IDataEntityType type = dataEntity.getDataEntityType();
		DataEntityPropertyCollection props = type.getProperties();
		List<FieldTip> keys = new ArrayList<>();
		for (IDataEntityProperty prop : props) {
			if (prop instanceof BooleanProp) {
				continue;
			} else if (prop instanceof FieldProp) {
				FieldProp fieldProp = (FieldProp) prop;
				log.info("字段名称：" + fieldProp.getName() + " 必录属性：" + fieldProp.isMustInput());
				// Each field's required flag is logged at info level on every save.
				if (fieldProp.isMustInput()) {
					if (StringUtils.isBlank(dataEntity.get(fieldProp.getName()))) {
						keys.add(new FieldTip(FieldTip.FieldTipType.Error, fieldProp.getName(),
								new LocaleString(ResManager.loadKDString("值不能为空。", "ParameterConsolePlugin_4", BOS_PARAMETER, new Object[0])).getLocaleValue()));
					}
				}
			} else if (prop instanceof BasedataProp) {
				BasedataProp basedataProp = (BasedataProp) prop;
				if (basedataProp.isMustInput()) {
					if (StringUtils.isBlank(dataEntity.get(basedataProp.getName()))) {
						keys.add(new FieldTip(FieldTip.FieldTipType.Error, basedataProp.getName(),
								new LocaleString(ResManager.loadKDString("值不能为空。", "ParameterConsolePlugin_4", BOS_PARAMETER, new Object[0])).getLocaleValue()));
					}
				}
			}
		}
		return keys;
	}

	/**
	 * Reopens the parameter form when the org field or the account book field changes, after a
	 * view-permission check for the new selection.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		IDataEntityProperty property = args.getProperty();
		String paramFormId = this.getPageCache().get("paramFormId");
		// Org branch: resolves the new org id, ignores a change to the same org, checks
		// permissions and reopens the form with account book 0.
		if (property instanceof OrgProp) {
			Object newOrg = args.getChangeSet()[0].getNewValue();
			Object oldOrg = args.getChangeSet()[0].getOldValue();
			long orgId = 100000;
			// Clearing the org is undone by restoring the old value, and the form is reopened for
			// the first permitted org from getFirstPermOrg.
			if (newOrg == null) {
				this.getModel().setValue(FIELD_ORG, oldOrg);
				// 控制组织为空时资源范围回到在分配权限字段上面
				orgId = getFirstPermOrg(paramFormId);
			} else {
				// A change from no previous org is not handled here.
				if (oldOrg == null) {
					return;
				}
				// The new value may be a plain id or an org object; for an object, getLong(0)
				// reads its first property, compared the same way with the old object. Picking org
				// 200 while 200 is current does nothing.
				if (newOrg instanceof Long) {
					orgId = (long) newOrg;
					if (orgId == (long) oldOrg) {
						return;
					}
				} else {
					// 新值是组织的DynamicObject
					DynamicObject obj = (DynamicObject) newOrg;
					orgId = obj.getLong(0);
					if (orgId == ((DynamicObject) oldOrg).getLong(0)) {
						return;
					}
				}
			}

			// 检查当前用户是否拥有相应参数单的查看权限，没有的话关闭表单不显示
			Map<String, Object> result = this.checkPermission("view", paramFormId);
			if (Boolean.FALSE.equals(result.get(SUCCESS))) {
				this.getView().setEnable(Boolean.FALSE, "save", "groupcontrol");
				this.getView().showTipNotification(result.get("msg").toString());
				closeParameterForm();
				return;
			} else {
				// 参数单所属组织下是否拥有这条数据的修改权限，没有修改权限的禁用“应用”和“设置维度”按钮
				this.checkButtonEnable(paramFormId);
			}

			String viewType = this.getPageCache().get(CACHEKEY_VIEWTYPE) == null ? DEFAULTVIEWTYPE
					: getPageCache().get(CACHEKEY_VIEWTYPE);
			Map<String, String> ids = this.getCloudAndAppId();
			// The form is opened with account book 0; when account books are enabled, the field
			// and the cached selection are then cleared so the previous org's book does not carry
			// over. The null set returns early in the account book branch.
			ParameterShowParameter parameter = getFormShowParameter(paramFormId, orgId, 0L, viewType, ids.get(CLOUDID),
					ids.get(APPID));
			if (parameter != null) {
				this.getView().showForm(parameter);
				this.getPageCache().put(TABPARASETTINGS_PAGEID, parameter.getPageId());
			}
			if (enableAcctBook(ids.get(CLOUDID), ids.get(APPID))) {
				this.getModel().setValue(FIELD_ACTBOOK, null);
				this.getPageCache().remove("selectedAcctBook");
			}
		} else if (property instanceof TextProp && property.getName().equals(FIELD_ACTBOOK)) {
			// Account book branch: reopens the form for the selected account book type under the
			// org's masterid, or 100000 when masterid is not a Long.
			DynamicObject orgObj = (DynamicObject) this.getModel().getDataEntity().get(FIELD_ORG);
			
			long orgId = 100000;
			if (orgObj == null) {
				return;
			}
			// Without an org object in the model the change is ignored.
			Object masterId = orgObj.get("masterid");
			if (masterId instanceof Long) {
				orgId = (Long) masterId;
			}
			Object newAcctBook = args.getChangeSet()[0].getNewValue();
			Object oldAcctBook = args.getChangeSet()[0].getOldValue();
			if (newAcctBook == null) {
				return;
			}

			// Only a String value is compared with the old one; an identical name means no reopen.
			String newAcctBookStr = null;
			if (newAcctBook instanceof String) {
				newAcctBookStr = (String) newAcctBook;
				if (newAcctBookStr.equals(oldAcctBook)) {
					return;
				}
			}

			long acctBookId = 0L;
			String selectAcctbook = this.getPageCache().get("selectedAcctBook");
			// Proceeds only when the field text equals the name of the row last picked in the
			// list, so free text that matches no selection is ignored. Without a cached selection
			// the book id stays 0.
			if (StringUtils.isNotBlank(selectAcctbook)) {
				ListSelectedRow selectedRow = SerializationUtils.fromJsonString(selectAcctbook,
						ListSelectedRow.class);
				if (newAcctBookStr != null && !newAcctBookStr.equals(selectedRow.getName())) {
					return;
				}
				Object acctBookObj = selectedRow.getPrimaryKeyValue();
				if (acctBookObj != null) {
					acctBookId = (long) acctBookObj;
				}
			}

			// 检查当前用户是否拥有相应参数单的查看权限
			Map<String, Object> result = this.checkPermission("view", paramFormId);
			if (Boolean.FALSE.equals(result.get(SUCCESS))) {

				this.getView().showTipNotification(result.get("msg").toString());
				closeParameterForm();
				return;
			}
			String viewType = this.getPageCache().get(CACHEKEY_VIEWTYPE) == null ? DEFAULTVIEWTYPE
					: getPageCache().get(CACHEKEY_VIEWTYPE);
			Map<String, String> ids = this.getCloudAndAppId();
			ParameterShowParameter parameter = getFormShowParameter(paramFormId, orgId, acctBookId, viewType,
					ids.get(CLOUDID), ids.get(APPID));
			if (parameter != null) {
				this.getView().showForm(parameter);
				this.getPageCache().put(TABPARASETTINGS_PAGEID, parameter.getPageId());
			}
		}
	}

	/**
	 * Returns the ids for the focused tree node: a parent node is treated as a cloud, anything
	 * else as an app. With no focused node, the app number from the console's own custom param
	 * appId is resolved to an app id and the cloud id is null.
	 */
	private Map<String, String> getCloudAndAppId() {
		// 在树形结构中选中的节点
		TreeView treeView = this.getControl(TREEKEY);
		Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
		Map<String, String> result = new HashMap<>();
		if (focusNode != null) {
			if (Boolean.TRUE.equals(focusNode.get("isParent"))) {
				result.put(CLOUDID, focusNode.get("id").toString());
				result.put(APPID, null);
			} else {
				result.put(CLOUDID, null);
				result.put(APPID, focusNode.get("id").toString());
			}
		} else {
			result.put(CLOUDID, null);
			// 获取表单参数中的应用编号
			String appnumber = (String) this.getView().getFormShowParameter().getCustomParam(APPID);
			AppInfo app = AppMetadataCache.getAppInfo(appnumber);
			result.put(APPID, app.getAppId());
		}
		return result;
	}

	/**
	 * 更新参数单界面，该函数将会调用参数单插件持久层来查询数据
	 */
	private void showParameterForm(String formId, String cloudId, String appId) {
		// Nodes without a bound form leave the panel empty. Otherwise the org is set to the first
		// permitted org, the account book type name is looked up when enabled, paramFormId is
		// cached, view permission is checked, and the form is opened in the panel with its page id
		// cached for save and refresh.
		if (StringUtils.isBlank(formId)) {
			return;
		}
		IDataModel model = this.getModel();
		long orgId = this.getFirstPermOrg(formId);
		model.beginInit();
		model.setValue(FIELD_ORG, orgId);
		DynamicProperty acctbook = model.getDataEntityType().getProperty(FIELD_ACTBOOK);
		Object acctBookNumber = null;
		if (enableAcctBook(cloudId, appId)) {
			if (acctbook != null) {
				String viewTypeId = this.getPageCache().get("viewTypeId");
				// queryAcctBookId returns the stored account book type id for this cloud, app,
				// view type and org; its name fills the field, or null when no enabled type is
				// found.
				acctBookNumber = ParameterReader.queryAcctBookId(cloudId, appId, viewTypeId, orgId);
				// 根据账簿类型ID查询账簿类型F7的显示为账簿类型名称
				List<String> acctBookNames = querryAcctBookStype(acctBookNumber);
				model.setValue("acctbook", acctBookNames == null ? null : acctBookNames.get(0));
			}

		}
		model.endInit();
		this.getView().updateView(FIELD_ORG);
		this.getView().updateView(FIELD_ACTBOOK);
		// paramFormId is cached before the permission check, so the org F7 filter and later org
		// changes refer to this form even when viewing is denied.
		this.getPageCache().put("paramFormId", formId);

		// 检查当前用户是否拥有相应参数单的查看权限，没有的话关闭表单不显示
		Map<String, Object> result = this.checkPermission("view", formId);
		if (Boolean.FALSE.equals(result.get(SUCCESS))) {
			this.getView().setEnable(Boolean.FALSE, "save", "groupcontrol");
			this.getView().showTipNotification(result.get("msg").toString());
			return;
		}
		String viewTye = this.getPageCache().get(CACHEKEY_VIEWTYPE) == null ? DEFAULTVIEWTYPE
				: getPageCache().get(CACHEKEY_VIEWTYPE);
		// The stored id is cast to Long for the form's acctbookid; no stored id opens the form
		// with 0.
		long accountBookId = acctBookNumber == null ? 0L : (Long) acctBookNumber;
		ParameterShowParameter showParameter = getFormShowParameter(formId, orgId, accountBookId, viewTye, cloudId,
				appId);
		this.getView().showForm(showParameter);
		this.checkButtonEnable(formId);
		this.getPageCache().put(TABPARASETTINGS_PAGEID, showParameter.getPageId());
	}

	private long getFirstPermOrg(String formId) {
		// Returns 100000 unless the permitted org list for the cached view type (default "15") is non-empty
		// and lacks it; then the first listed org is returned. For example, [200, 300] gives 200
		// and an empty list gives 100000. The list is cached for the org F7 filter.
		long orgId = 100000L;
		long userId = Long.parseLong(RequestContext.get().getUserId());
		MainEntityType met = EntityMetadataCache.getDataEntityType(formId);
		String appNumber = this.getView().getFormShowParameter().getAppId();
		String appid = null;
		if (!StringUtils.isBlank(appNumber)) {
			// The console's app number is resolved to an app id; if that lookup throws, the
			// parameter entity's own app id is used, and a blank app number leaves appid null.
			try {
				appid = AppMetadataCache.getAppInfo(appNumber).getId();
			} catch (Exception ex) {
				appid = met.getAppId();
			}
		}
		HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, appid, formId, "47150e89000000ac");
		// With no permission result the default org is returned and permOrgIds is left as
		// previously cached.
		if (result == null) {
			return orgId;
		}
		String cacheViewType = this.getPageCache().get("viewTypeId");

		String useOrgFunc = StringUtils.isBlank(cacheViewType) ? DEFAULTVIEWTYPE : cacheViewType;
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		List<Long> permOrgIds = orgService.getAllOrg(useOrgFunc);
		// Without permission on all orgs, the orgs of the view type are intersected with the
		// permitted ones on a copy, so the list returned by the org service is not modified.
		if (!result.hasAllOrgPerm()) {
			permOrgIds = new ArrayList<>(permOrgIds);
			permOrgIds.retainAll(result.getHasPermOrgs());
		}
		this.getPageCache().put("permOrgIds", SerializationUtils.toJsonString(permOrgIds));
		return !permOrgIds.isEmpty() && !permOrgIds.contains(orgId) ? permOrgIds.get(0) : orgId;
	}

	/**
	 * Builds the show parameter that embeds a parameter form in the settingspanel container,
	 * passing org, account book, cloud, app and view type (default when null) as custom params.
	 * Administrator users additionally get setHasRight(true).
	 */
	private ParameterShowParameter getFormShowParameter(String formId, long orgId, long acctBookId, String viewType,
			String cloudId, String appId) {
		ParameterShowParameter showParameter = new ParameterShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey("settingspanel");
		showParameter.setFormId(formId);

		showParameter.setCustomParam("orgid", orgId);
		showParameter.setCustomParam("acctbookid", acctBookId);
		showParameter.setCustomParam("paramcloudid", cloudId);
		showParameter.setCustomParam("paramappid", appId);
		showParameter.setCustomParam("viewtype", (Object) (viewType == null ? DEFAULTVIEWTYPE : viewType));
		
		long userId = Long.parseLong(RequestContext.get().getUserId());
		
		if (PermissionServiceHelper.isAdminUser(userId, AdminType.Administrator)) {
			showParameter.setHasRight(true);
		}
		return showParameter;
	}

	// 包含有权限且已启用的发布信息
	private void queryBindParameter(TreeNode node) {
		// Fills the node's data with [formId, acctBookEnabled] from the publish objects for its
		// app, its cloud, or, for nodes of neither type, the publish objects queried with both ids
		// null. Targets are found through an id-to-node map of the subtree, so each object updates
		// the node whose id matches its app or cloud id.
		Map<String, TreeNode> nodeIds = new HashMap<>();
		node.iterate(10, (n) -> {
			nodeIds.put(n.getId(), n);
		});

		if ("APP".equalsIgnoreCase(node.getType())) {
			List<ParamPublishObject> params = ParameterReader.getParameterObjects(null, node.getId());
			if (params != null && !params.isEmpty()) {
				for (ParamPublishObject param : params) {
					nodeIds.get(param.getAppId())
							.setData(Arrays.asList(new Serializable[] { param.getFormId(), param.isActBookEnable() }));
				}
			}
		} else if (CLOUD.equalsIgnoreCase(node.getType())) {
			List<ParamPublishObject> params = ParameterReader.getParameterObjects(node.getId(), null);
			if (params != null && !params.isEmpty()) {
				for (ParamPublishObject param : params) {
					nodeIds.get(param.getCloudId())
							.setData(Arrays.asList(new Serializable[] { param.getFormId(), param.isActBookEnable() }));
				}
			}
		} else {
			// 公共参数节点
			List<ParamPublishObject> params = ParameterReader.getParameterObjects(null, null);
			if (params != null && !params.isEmpty()) {
				for (ParamPublishObject param : params) {
					// Every returned object writes to the public parameter node, so with several
					// objects the last one in the list wins.
					nodeIds.get(PUBLICPARAMETERID)
							.setData(Arrays.asList(new Serializable[] { param.getFormId(), param.isActBookEnable() }));
				}
			}
		}
	}

	/**
	 * 同步分类和应用信息
	 * 
	 * @return 分类树根节点
	 */
	private TreeNode buildRootNode() {
		// Builds the tree from the subsystem tree, relabels its root as "/biz", then prunes it:
		// clouds are those with an enabled console row, and apps must both have an enabled console
		// row and a bizapp with deploystatus "2". Returns null when no subsystem tree exists.
		TreeNode root = getCloudAndAppTree();
		if (root != null) {
			root.setId("/biz");
			root.setText(ResManager.loadKDString("分类", "ParameterConsolePlugin_5", BOS_PARAMETER, new Object[0]));
			root.setParentid("");
			root.setIsOpened(true);

			List<String> clouds = getExistCloudApps(true);
			List<String> apps = getExistCloudApps(false);
			
			QFilter qFilter1 = new QFilter("id", "in", apps);
			QFilter qFilter2 = new QFilter(DEPLOYSTATUS, "=", "2");
			
			Map<Object, DynamicObject> bizApps = BusinessDataServiceHelper.loadFromCache(BOS_DEVPORTAL_BIZAPP, new QFilter[] { qFilter1.and(qFilter2) });
			
			Iterator<Map.Entry<Object, DynamicObject>> it = bizApps.entrySet().iterator();
			List<String> realApps = new ArrayList<>(10);
			while (it.hasNext()) {
				DynamicObject app = it.next().getValue();
				realApps.add(app.getPkValue().toString());
			}
			filterCloudAndApp(root, clouds, realApps);
		}
		return root;
	}

	// 把所有数据查询出来修改将树中的可能没有实例化配置的应用去除
	private void filterCloudAndApp(TreeNode root, List<String> clouds, List<String> apps) {
		// Prunes the tree in place. Example: cloud C with apps A1 (kept) and A2 (not in apps)
		// keeps only A1; cloud D whose apps are all removed and whose id is not in clouds is
		// dropped. The public parameter node is never pruned.
		if (root.getChildren() != null) {
			Iterator<TreeNode> cloudit = root.getChildren().iterator();
			while (cloudit.hasNext()) {
				TreeNode cloud = cloudit.next();
				if (cloud.getId().equalsIgnoreCase("public_parameter")) {
					continue;
				}
				Iterator<TreeNode> appit = cloud.getChildren().iterator();
				while (appit.hasNext()) {
					TreeNode app = appit.next();
					if (!apps.contains(app.getId())) {
						appit.remove();
					}
				}
				if (cloud.getChildren().isEmpty() && !clouds.contains(cloud.getId())) {
					cloudit.remove();
				}
			}
		}
	}

	/**
	 * Returns the distinct non-blank FCLOUDID (isCloud) or FAPPID values of enabled console rows;
	 * the query has fixed text and no parameters.
	 */
	private List<String> getExistCloudApps(boolean isCloud) {
		List<String> result = new ArrayList<>();
		String field = "FCLOUDID";
		if (!isCloud) {
			field = "FAPPID";
		}
		String sql = "select distinct " + field + " from t_bas_sysparaconsole where FENABLED ='1'";
		DynamicObjectCollection systems = SingleORM.query(null, sql, null);
		if (systems != null) {
			for (int i = 0; i < systems.size(); i++) {
				String system = systems.get(i).getString(0);
				if (StringUtils.isNotBlank(system)) {
					result.add(system);
				}
			}
		}
		return result;
	}

	/*
	 * 获取云附加公共参数节点
	 */
	private List<TreeNode> getCloudData() {
		// Returns the public parameter node followed by the cloud nodes in sequence order, all
		// with parent "/biz". With visible set to "visible" only visible clouds are read; with
		// "all" no filter; any other value leaves filters null.
		List<TreeNode> cloudNode = new ArrayList<>();
		TreeNode commonNode = new TreeNode();
		// 增加公共参数节点ID
		commonNode.setId("public_parameter");
		commonNode.setText(
				ResManager.loadKDString("公共参数", "ParameterConsolePlugin_6", BOS_PARAMETER, new Object[0]));
		commonNode.setParentid("/biz");
		commonNode.setIsOpened(true);
		cloudNode.add(commonNode);
		ORM orm = ORM.create();
		String fields = "id, number, name,sequence";
		String orderby = "sequence asc";
		QFilter[] filters = null;
		if (VISIBLE.equalsIgnoreCase(this.getPageCache().get(VISIBLE))) {
			QFilter f1 = new QFilter(VISIBLE, "=", "1");
			filters = new QFilter[] { f1 };
		} else if ("all".equalsIgnoreCase(this.getPageCache().get(VISIBLE))) {
			filters = new QFilter[] {};
		}
		DataSet ds = orm.queryDataSet("bos_devportal_bizcloud", "bos_devportal_bizcloud", fields, filters, orderby);
		try {
			Iterator<Row> rows = ds.iterator();
			while (rows.hasNext()) {
				Row row = rows.next();
				TreeNode node = new TreeNode();
				String nodeID = row.getString("id");
				node.setText(row.getString("name"));
				node.setParentid("/biz");
				node.setType(CLOUD);
				node.setId(nodeID);
				cloudNode.add(node);
			}
		} finally {
			ds.close();
		}
		return cloudNode;
	}

	/*
	 * 获取云对应的应用信息
	 */
	private List<TreeNode> getAppData() {
		// Returns app nodes whose parent id is the app's cloud id, so buildNode can attach them
		// under the matching cloud. The cached visible and deploystatus values choose among four
		// filter combinations; other values leave filters null.
		List<TreeNode> appNode = new ArrayList<>();
		String visible = this.getPageCache().get(VISIBLE);
		String deploystatus = this.getPageCache().get(DEPLOYSTATUS);
		ORM orm = ORM.create();
		String fields = "id, number, name, masterid, bizcloud.id, bizcloud.number";
		String orderby = "";
		QFilter[] filters = null;
		if ("all".equalsIgnoreCase(visible) && "all".equalsIgnoreCase(deploystatus)) {
			filters = new QFilter[] {};
		} else if (VISIBLE.equalsIgnoreCase(visible) && "all".equalsIgnoreCase(deploystatus)) {
			QFilter f1 = new QFilter(VISIBLE, "=", "1");
			filters = new QFilter[] { f1 };
		} else if ("all".equalsIgnoreCase(visible) && "deploystatus".equalsIgnoreCase(deploystatus)) {
			QFilter f1 = new QFilter(DEPLOYSTATUS, "=", "2");
			filters = new QFilter[] { f1 };
		} else if (VISIBLE.equalsIgnoreCase(visible) && "deploystatus".equalsIgnoreCase(deploystatus)) {
			QFilter f1 = new QFilter(VISIBLE, "=", "1");
			QFilter f2 = new QFilter(DEPLOYSTATUS, "=", "2");
			filters = new QFilter[] { f1, f2 };
		}
		DataSet ds = orm.queryDataSet("bos_devportal_bizapp", "bos_devportal_bizapp", fields, filters, orderby);
		try {
			Iterator<Row> rows = ds.iterator();
			while (rows.hasNext()) {
				Row row = rows.next();
				// Rows that carry a masterid are skipped, so only rows without one become app
				// nodes.
				if (StringUtils.isNotBlank(row.get("masterid"))) {
					continue;
				}
				TreeNode node = new TreeNode();
				String parentId = row.getString("bizcloud.id");
				String nodeID = row.getString("id");
				node.setId(nodeID);
				node.setType("APP");
				node.setParentid(parentId);
				node.setText(row.getString("name"));
				appNode.add(node);
			}
		} finally {
			ds.close();
		}
		return appNode;
	}

	/**
	 * 默认选中第一个云节点，可以获取有权限应用并且已经配置参数信息
	 * 
	 * @param root
	 *            树根节点
	 */
	private void clickFirstCloudNode(TreeNode root) {
		// Chooses the initial selection from the parent page's appid custom param. Without a
		// parent view nothing is selected; a blank appid shows a tip and disables save and the
		// dimension button. Otherwise the app's node is clicked and the left split panel changed,
		// or, for the full-config app, the first child, the public parameter node, is focused and
		// clicked.
		TreeView tree = getView().getControl(TREEKEY);
		IFormView pView = this.getView().getParentView();

		String nodeId = null;
		if (pView != null) {
			// 获取父页面参数中的应用编号
			String appId = (String)pView.getFormShowParameter().getCustomParam("appid");
			// 如果参数中没有要弹出提示信息表示不应该进入到参数界面中
			if (StringUtils.isBlank(appId)) {
				this.getView().showTipNotification(ResManager.loadKDString("请在应用中打开参数配置。",
						"ParameterConsolePlugin_7", BOS_PARAMETER, new Object[0]));
				// 禁用应用按钮和设置维度按钮
				this.getView().setEnable(Boolean.FALSE, "save", "groupcontrol");
				return;
			}

			// 非全量配置应用时直接定位到该应用节点
			AppInfo app = AppMetadataCache.getAppInfo(appId);
			if (!FULL_CONFIG_APP.equalsIgnoreCase(app.getId())) {
				nodeId = app.getId();
				SplitContainer sc = getView().getControl(SPLITCONTAINER);
				sc.changeFlexStatus(SplitDirection.left, true);
				tree.treeNodeClick(root.getId(), nodeId);
			} else {
				// 树结构中第一个节点是“公共参数”
				TreeNode firstNode = root.getChildren().get(0);
				tree.focusNode(firstNode);
				tree.treeNodeClick(root.getId(), firstNode.getId());
				nodeId = firstNode.getId();
			}
		}
	}

	/**
	 * 取指定树节点的所有叶子树节点，即没有被配置参数单的云或者应用
	 * 
	 * @param map
	 *            树节点集合
	 * @param node
	 *            父树节点
	 */
	private void getLeafNodes(Map<String, TreeNode> map, TreeNode node) {
		// Collects, by id, nodes whose children list is null; a node with an empty but non-null
		// list is not a leaf here and adds nothing.
		if (node.getChildren() != null) {
			Iterator<TreeNode> it = node.getChildren().iterator();
			while (it.hasNext()) {
				TreeNode childNode = it.next();
				getLeafNodes(map, childNode);
			}
		} else {
			map.put(node.getId(), node);
		}
	}

	/**
	 * 系统参数检查表单使用权限逻辑： 1、检查当前用户是否是系统管理员，如果是直接通过。
	 * 2、检查当前用户在相应实体的所属组织下，是否拥有操作（当前检查功能使用场景中，操作只有查看和修改两个可能性）权限。
	 * 区分各个用户之间的权限为主要目的，用户所属组织下没有这条实体的权限，不能修改这条实体的数据。
	 * 
	 * @param permItem
	 *            检查权限项
	 * @param entityId
	 *            相应实体id
	 * @return 检查结果，当校验失败时，返回的Map的key为"msg"，value为相应提示信息内容，返回的Map的key为"success"，value为是否通过校验（true:通过）
	 */
	private Map<String, Object> checkPermission(String permItem, String entityId) {
		// Returns success for admin users; otherwise checks the modify or view permission item for
		// the entity in the org on orgField_id (0 is treated as 100000), using the entity's
		// permission dimension. A check result of 0 yields success false plus a message naming the
		// org, or a fixed message for the public parameter template entity. Any other permItem
		// passes.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		long orgId = (long) this.getModel().getValue(ORGFIELD_ID);
		if (orgId == 0L){
			orgId = 100000L;
		}
		// The org is loaded before the admin check, since the org name is needed for the failure
		// message.
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
		String orgName = org.getLocaleString("name").toString();

		Map<String, Object> result = new HashMap<>();
		result.put(SUCCESS, Boolean.TRUE);

		if (PermissionServiceHelper.isAdminUser(userId)) {
			return result;
		}

		PermissionControlType permControl = EntityMetadataCache.getPermissionControlType(entityId);
		String curDim = permControl.getDimension();

		int permCheckResult;
		switch (permItem) {
		case "modify":
			permCheckResult = PermissionServiceHelper.checkPermission(userId, curDim, orgId,
					this.getView().getFormShowParameter().getAppId(), entityId, "4715a0df000000ac");
			if (permCheckResult == 0) {
				result.put(SUCCESS, Boolean.FALSE);
				if ("bos_publicparametertpl".equals(entityId)) {
					result.put("msg", ResManager.loadKDString("当前用户在根组织下没有公共参数的修改权限，请联系管理员处理。",
							"ParameterConsolePlugin_12", BOS_PARAMETER, new Object[0]));
				} else {
					result.put("msg",
							String.format(ResManager.loadKDString("用户没有当前组织的参数修改权限，组织名称：%s。",
									"ParameterConsolePlugin_8", BOS_PARAMETER, new Object[0]), orgName));
				}
			}
			break;
		case "view":
			permCheckResult = PermissionServiceHelper.checkPermission(userId, curDim, orgId,
					this.getView().getFormShowParameter().getAppId(), entityId, "47150e89000000ac");
			if (permCheckResult == 0) {
				result.put(SUCCESS, Boolean.FALSE);
				if ("bos_publicparametertpl".equals(entityId)) {
					result.put("msg", ResManager.loadKDString("当前用户在根组织下没有公共参数的查看权限，请联系管理员处理。",
							"ParameterConsolePlugin_11", BOS_PARAMETER, new Object[0]));
				} else {
					result.put("msg",
							String.format(ResManager.loadKDString("用户没有当前组织的参数查看权限，组织名称：%s。",
									"ParameterConsolePlugin_9", BOS_PARAMETER, new Object[0]), orgName));
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Attaches each child to the leaf whose id equals the child's parentid, appended after
	 * existing children. The leaf map is built once, so several children can join the same leaf.
	 * Example: leaves {C1}, children [A1→C1, A2→C1, A3→X] gives C1 children A1, A2; A3 is dropped.
	 */
	private TreeNode buildNode(TreeNode pnode, List<TreeNode> childNodes) {
		Map<String, TreeNode> leafNodeMap = new HashMap<>();

		// 返回所有的叶子节点
		getLeafNodes(leafNodeMap, pnode);
		for (int i = 0; i < childNodes.size(); i++) {
			TreeNode cnode = childNodes.get(i);
			String parentID = cnode.getParentid();
			// 根据叶子节点的ID与集合中的父ID匹配，如果有这父节点将子节点加到其下
			TreeNode parNode = leafNodeMap.get(parentID);
			if (parNode != null) {
				int seq = 0;
				if (parNode.getChildren() != null) {
					seq = parNode.getChildren().size();
				}
				parNode.addChild(seq, cnode);
			}
		}
		return pnode;
	}

	/**
	 * Fills an operation log entry for the save action with the current user, the console's app
	 * and entity, the given org, time, client type and IP, and the outcome message.
	 */
	protected AppLogInfo buildLogInfo(String msg, Long orgId) {
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		String bizApppnumber = this.getView().getFormShowParameter().getAppId();
		String bizAppid = BizAppServiceHelp.getAppIdByAppNumber(bizApppnumber);
		logInfo.setBizAppID(bizAppid);
		logInfo.setBizObjID(this.getView().getEntityId());
		logInfo.setOrgID(orgId);
		logInfo.setOpTime(new Date());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		logInfo.setOpName(ResManager.loadKDString("保存", "ParameterConsolePlugin_10", BOS_PARAMETER, new Object[0]));
		logInfo.setOpDescription(msg);
		return logInfo;
	}

	/**
	 * 获得 云附加公共参数节点 和 云构造的数据结构
	 * 
	 * @return TreeNode
	 */
	private TreeNode getCloudAndAppTree() {
		// The public parameter node is inserted as first child of the subsystem tree, which
		// clickFirstCloudNode relies on when it selects the first child.
		TreeNode treeRoot = (TreeNode) BizAppServiceHelp.getSubsysTree(null, null, null, "app", true, false, false);

		TreeNode commonNode = new TreeNode();
		commonNode.setId("public_parameter");
		commonNode.setText(
				ResManager.loadKDString("公共参数", "ParameterConsolePlugin_6", BOS_PARAMETER, new Object[0]));
		commonNode.setParentid("/biz");
		commonNode.setIsOpened(true);
		if (treeRoot != null) {
			treeRoot.addChild(0, commonNode);
		}
		return treeRoot;
	}

	/**
	 * 根据账簿类型id得到账簿类型name
	 * 
	 * @return 账簿类型名称列表，无结果时为null
	 */
	private List<String> querryAcctBookStype(Object acctBookNumber) {
		// Looks up the name of an enabled account book type by id on the "fi" database route. The
		// id goes through String.valueOf and Long.parseLong; the result is null for a null id or
		// no matching row, which showParameterForm turns into an empty field.
		if (acctBookNumber == null) {
			return null;
		}
		String sql = "SELECT FNAME FROM T_BD_ACCOUNTBOOKSTYPE" + " WHERE FENABLE='1'" + " AND FID=?";
		List<SqlParameter> params = new ArrayList<>();
		params.add(new SqlParameter(":FID", java.sql.Types.BIGINT,
				Long.valueOf(Long.parseLong(String.valueOf(acctBookNumber)))));
		List<String> resultList = DB.query(DBRoute.of("fi"), sql, params.toArray(new SqlParameter[params.size()]),
				(ResultSet resultSet) -> {
					List<String> returnList = new ArrayList<>(8);
					while (resultSet.next()) {
						returnList.add(resultSet.getString("FNAME"));
					}
					if (returnList.size() == 0) {
						return null;
					} else {
						return returnList;
					}
				});

		return resultList;
	}

	/**
	 * Gives fixed labels to some known parameter keys; any other key is returned unchanged, which
	 * the save path detects to use the property's display name instead.
	 */
	private static String matchParamName(String paramKey) {
		String paramName;
		switch (paramKey) {
		case "yzjurl":
			paramName = ResManager.loadKDString("云之家地址", "ParameterConsolePlugin_15", BOS_PARAMETER, new Object[0]);
			break;
		case "eid":
			paramName = ResManager.loadKDString("工作圈EID", "ParameterConsolePlugin_16", BOS_PARAMETER, new Object[0]);
			break;
		case "readkey":
			paramName = ResManager.loadKDString("只读秘钥", "ParameterConsolePlugin_17", BOS_PARAMETER, new Object[0]);
			break;
		case "yzjkey":
			paramName = ResManager.loadKDString("系统集成秘钥", "ParameterConsolePlugin_18", BOS_PARAMETER, new Object[0]);
			break;
		case "imservicekey":
			paramName = ResManager.loadKDString("IM服务秘钥", "ParameterConsolePlugin_19", BOS_PARAMETER, new Object[0]);
			break;
		case "git_url":
			paramName = ResManager.loadKDString("默认git地址", "ParameterConsolePlugin_20", BOS_PARAMETER, new Object[0]);
			break;
		default:
			paramName = paramKey;
		}
		return paramName;
	}

	// 发布能启用账簿控制的才启用相关字段
	private boolean enableAcctBook(String cloudId, String appId) {
		// Account book handling is on exactly when the publish object for the cloud or app has it
		// enabled.
		ParamPublishObject publishObject = ParameterReader.getParameterObject(cloudId, appId);
		return publishObject.isActBookEnable();
	}

	/**
	 * Searches node text in the root, clouds and apps (two levels only) and cycles through the
	 * matches on repeated Enter. With matches [n0, n1, n2]: first Enter clicks n0 (index 1
	 * cached), the next clicks n1 (2), then n2 (3), and the next wraps to n0 (1).
	 */
	@Override
	public void search(SearchEnterEvent searchEnterEvent) {
		TreeView treeView = this.getControl(TREEKEY);
		// 输入框文本
		String searchText = searchEnterEvent.getText();
		// 缓存文本
		String searchTextFormCache = this.getPageCache().get("searchText");
		// 要点击的序号
		String searchTextTimeString = this.getPageCache().get("searchText_time");
		int searchTextTime = 1;
		if (StringUtils.isNotBlank(searchTextTimeString)) {
			searchTextTime = Integer.parseInt(searchTextTimeString);
		}
		// 树形缓存
        String treeNodeFromCache = getPageCache().get(TREENODECACHE);
        TreeNode root = SerializationUtils.fromJsonString(treeNodeFromCache, TreeNode.class);
		// 第一层的云节点
		List<TreeNode> cloudNode = root.getChildren();
		List<TreeNode> appNode = new ArrayList<>();
		for (TreeNode tn : cloudNode) {
			if (tn.getChildren() != null) {
				appNode.addAll(tn.getChildren());
			}
		}

		// 拼成List
		List<TreeNode> allNode = new ArrayList<>();
		// 重要，因为树的根节点是/biz,这个节点是缓存的，其余的才是动态的。
		allNode.add(root);
		allNode.addAll(cloudNode);
		allNode.addAll(appNode);

		// Same text as last time means a repeat: step through the cached match list instead of
		// searching again.
		if (searchText.equals(searchTextFormCache)) {
			// 取搜索出来的结果
			String searchDataString = this.getPageCache().get("searchData");
			List<TreeNode> listFormCache = null;
			if (searchDataString != null) {
				listFormCache = SerializationUtils.fromJsonStringToList(searchDataString, TreeNode.class);
				// 不为空
				if (!listFormCache.isEmpty()) {
					// 当前点击位置小于Cache数量（如果有删除节点的问题时）
					if (listFormCache.size() > searchTextTime) {
						// 取当前序号并点击
						TreeNode focusNode = listFormCache.get(searchTextTime);
						treeView.focusNode(focusNode);
						treeNodeClick(focusNode.getId());
						treeView.expand(focusNode.getParentid());
						this.getPageCache().put("searchText_time", String.valueOf(searchTextTime + 1));
					} else {
						// 点击第一个
						TreeNode focusNode = listFormCache.get(0);
						treeView.focusNode(focusNode);
						treeNodeClick(focusNode.getId());
						treeView.expand(focusNode.getParentid());
						this.getPageCache().put("searchText_time", "1");
					}
				}
			}
		} else {
			List<TreeNode> list = new ArrayList<>();
			for (TreeNode node : allNode) {
				// 包含文本
				if (node.getText().contains(searchText)) {
					list.add(node);
				}
			}
			// 如果为空弹出提示
			if (list.isEmpty()) {
				this.getView().showTipNotification(
						String.format(ResManager.loadKDString("不存在与“%s”的相关数据。",
								"ParameterConsolePlugin_21", BOS_PARAMETER, new Object[0]), searchText));
			} else {
				// 默认第一个
				TreeNode focusNode = list.get(0);
				treeView.focusNode(focusNode);
				treeNodeClick(focusNode.getId());
				treeView.expand(focusNode.getParentid());
				// Text, index and match list are cached only when something matched, so a text
				// with no matches is searched afresh each time.
				this.getPageCache().put("searchText", searchText);
				// 置1
				this.getPageCache().put("searchText_time", "1");
				this.getPageCache().put("searchData", SerializationUtils.toJsonString(list));
			}
		}
	}

	/**
	 * Shared selection logic for clicks and search. It closes the open form and records nodeId;
	 * for the root it also hides the head panel and stops. For other nodes it loads the bound form
	 * once, verifies app bindings, sets view type and panel state, then opens the form through
	 * showParameterForm.
	 */
	private void treeNodeClick(String nodeId) {
		// 如果点击根结点/biz则隐藏掉“展示所有组织”选项组
		if ("/biz".equals(nodeId)) {
			this.getView().setVisible(Boolean.FALSE, HEADPANEL);
		}
		// 关闭之前的参数
		closeParameterForm();
		// 重要！点击完节点以后修改nodeId
		this.getPageCache().put("nodeId", nodeId);
		// 缓存
		TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREENODECACHE), TreeNode.class);

		// 选中的节点不是根节点
		if (!root.getId().equalsIgnoreCase(nodeId)) {
			TreeNode checkedNode = root.getTreeNode(nodeId, 10);
			TreeView tree = (TreeView) this.getControl(TREEKEY);

			// 修改选中的节点
			tree.focusNode(checkedNode);
			// An id not found in the cached tree disables save and the dimension button.
			if (checkedNode == null) {
				this.getView().setEnable(Boolean.FALSE, "save", "groupcontrol");
				return;
			}
			// 判断有没有缓存数据，没有则从后台取
			Object nodeData = checkedNode.getData();
			// The loaded data is written back into the cached tree, so clicking the same node
			// again needs no query.
			if (nodeData == null || nodeData.equals("cloud") || nodeData.equals("app")) {
				if (nodeData != null) {
					checkedNode.setType((String) checkedNode.getData());
					checkedNode.setData(null);
				}
				this.queryBindParameter(checkedNode);
				// 查询之后更新缓存
				this.getPageCache().put(TREENODECACHE, SerializationUtils.toJsonString(root));
			}

			// 返回应用绑定的参数表单
			List<Object> data = (List) checkedNode.getData();

			String formId = data == null ? null : data.get(0).toString();
			Boolean visible = data == null ? Boolean.FALSE : (Boolean) data.get(1);

			String cloudId = null, appId = null;
			if (CLOUD.equalsIgnoreCase(checkedNode.getType())) {
				cloudId = checkedNode.getId();
			} else if ("APP".equalsIgnoreCase(checkedNode.getType())) {
				if (!"public_parameter".equals(nodeId)) {
					ParamPublishObject param = ParameterReader.getParameterObject(null, nodeId);
					if (param == null) {
						return;
					}

					String paraObjectNumber = param.getFormId();
					if (!paraObjectNumber.equals(formId)) {
						this.getView().showTipNotification(ResManager.loadKDString("当前应用配置参数已经切换，请重新进入系统参数。",
								"ParameterConsolePlugin_14", BOS_PARAMETER, new Object[0]));
						return;
					}
				}

				appId = checkedNode.getId();
			}

			setViewTypeData(cloudId, appId);

			// 设置“展示所有组织”选项组的可见性以及所有组织和账簿信息是否可编辑
			setViewTypeAndOrgStatus(cloudId, appId, visible);

			showParameterForm(formId, cloudId, appId);
			// 单组织场景
			SingleOrgContextHelper.createSystemParamSingleOrgContext(this.getView(), visible);
		}
	}
}
