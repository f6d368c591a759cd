/*
 * Runs a tree-and-list page for managing print templates. A tree of clouds and their apps filters
 * the template list, and toolbar items create, copy, delete, import and export templates or set
 * and clear the default one. initializeTree builds the tree once and rewrites node ids with
 * "cloud_" or "app_" prefixes; buildTreeListFilter, beforeShowBill and the import and export
 * branches read those prefixes back to decide what the selected node means. Most actions check a
 * function permission and a registered ISV id, then either write directly or open a modal form
 * whose close is handled in closedCallBack. Deletion runs in two steps, deleteInfo then
 * confirmCallBack, and successful changes are logged through writeLogInfo.
 */
package kd.bos.form.plugin.print;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityObjectReader;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 管理打印信息列表
 */
public class ManagePrintInfoListEdit extends StandardTreeListPlugin implements RowClickEventListener, ItemClickListener {
	
    /**
     * Entity number of form metadata. Template ids are checked against it for existence, and
     * gotoPageDesinger loads a template's number and model type from it.
     */
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final Log log = LogFactory.getLog(ManagePrintInfoListEdit.class);

	/**
	 * Prefix put on app node ids in getCloudNodes. Readers take the text after the first
	 * underscore as the raw id, so "app_12" yields "12".
	 */
	private static final String PREFIX_APP = "app_";

	/**
	 * Prefix put on cloud node ids. The prefix's trailing underscore is what buildTreeListFilter
	 * splits on.
	 */
	private static final String PREFIX_CLOUD = "cloud_";

	/**
	 * The three standard list buttons. initialize hides them, and setBarItemEnable changes only
	 * their enabled state; template actions go through the "tbl" keys handled in itemClick.
	 */
	private static final String BTN_NEW = "btnnew";

	private static final String BTN_EDIT = "btnedit";

	private static final String BTN_DELETE = "btndel";

	/**
	 * Physical table behind the template list. updateInfo writes the default flag here with raw
	 * SQL instead of going through the entity layer.
	 */
	private static final String TABLENAME = "t_bas_printtplinfo";

	public static final String ADDNEW_PERMID = "47156aff000000ac";// 新增的权限ID

	public static final String EDIT_PERMID = "4715a0df000000ac";// 编辑的权限ID

	public static final String DELETE_PERMID = "4715e1f1000000ac";// 删除的权限ID

	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	private static final String MODELTYPE = "modeltype";

    private static final String BILLFORMID = "billformid";

    private static final String BILLLISTAP = "billlistap";

    private static final String BAS_MANAGEPRINTTPL = "bas_manageprinttpl";

    private static final String PRINTTPLID_ID = "printtplid_id";

    private static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";

    private static final String BIZAPP = "bizapp";

    private static final String NUMBER = "number";

	private static final String BIZUNITID = "bizunitid";

	private static final String BIZAPPID = "bizappid";

	/**
	 * Root of the local working folder that exportPageSource builds per export and deletes
	 * afterwards.
	 */
	private static final String USER_HOME = System.getProperty("user.home");

	private static final String DOWNLOADPATH = "KINGDEEDOWNLOAD";

	/**
	 * These keys serve three uses: toolbar item keys, permission item ids passed to
	 * checkPagePermission, and the mode flag that tells updateInfo whether to set or clear the
	 * default.
	 */
	public static final String TBLSETDEFAULT = "tblsetdefault";
	public static final String TBLSETUNDEFAULT = "tblsetundefault";
	@Override
	public void initialize() {
		super.initialize();
		// The buttons are hidden from the start, so later calls to setBarItemEnable have no
		// visible effect on the toolbar.
		this.getView().setVisible(false, BTN_NEW, BTN_EDIT, BTN_DELETE);
	}

	@Override
	public void initializeTree(EventObject e) {
		initTree();
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// Rows of type "B" never appear in this list, whatever tree node is selected.
		e.addCustomQFilter(new QFilter("type", "!=", "B"));
		// Ordering by id keeps the row order stable between refreshes.
		e.setOrderBy("id");
	}

	/**
	 * Builds a root node with the id "root", hangs the cloud nodes under it and selects the root.
	 * With the root selected, buildTreeListFilter adds no restriction, so every template shows at
	 * first.
	 */
	private void initTree() {
		// 新建树根节点
		TreeNode root = new TreeNode();
		root.setText(ResManager.loadKDString("全部", "ManagePrintInfoListEdit_0", BOS_FORM_BUSINESS, new Object[0]));
		root.setId("root");
		root.setParentid("");
		root.setIsOpened(true);

		// 获取云节点及应用节点列表
		List<TreeNode> cloudNodes = this.getCloudNodes();
		root.setChildren(cloudNodes);
		// 将模型绑定到树上
		this.getTreeModel().setRoot(root);
		// 设置默认选中节点
		this.getTreeModel().setCurrentNodeId(root.getId());
		// 根节点只能选中,不能编辑和删除
		setBarItemEnable(false, true);
	}

	@SuppressWarnings("unchecked")
	private List<TreeNode> getCloudNodes() {
		// 返回节点列表泛型为 TreeNode
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
		List<TreeNode> clouds = null;
		if (root != null) {
			clouds = root.getChildren();
		}
		if (clouds == null) {
			return new ArrayList<>(0);
		}

		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while (cloudIterator.hasNext()) {
			TreeNode cloud = cloudIterator.next();
			String cloudNodeId = PREFIX_CLOUD + cloud.getId();
			cloud.setId(cloudNodeId);
			cloud.setData("cloud");
			List<TreeNode> apps = cloud.getChildren();
			if (apps == null) {
				// Clouds whose child list is null are dropped. Removing through the iterator
				// avoids the ConcurrentModificationException that removal inside a for-each loop
				// would raise.
				cloudIterator.remove();
			} else {
				Iterator<TreeNode> appIterator = apps.iterator();
				while (appIterator.hasNext()) {
					TreeNode app = appIterator.next();
					String appNodeId = PREFIX_APP + app.getId();
					app.setId(appNodeId);
					// The parent id must follow the cloud's renamed id. Otherwise the app would
					// point to an id that no longer exists in the tree.
					app.setParentid(cloudNodeId);
					app.setData("app");
				}
			}
		}
		return clouds;
	}

	/**
	 * Serves child nodes from the tree held in the model; nothing is reloaded. An unknown id gives
	 * an empty list. A non-app node returns its children as they are, which may be null. An app
	 * node with an empty child list gets the immutable empty list.
	 */
	private List<TreeNode> getChildNodes(String parentId) {
		TreeNode root = this.getTreeModel().getRoot();
		TreeNode parent = root.getTreeNode(parentId, 20);
		if (parent == null) {
			return new ArrayList<>();
		} else if (!parentId.startsWith(PREFIX_APP)) {
			return parent.getChildren();
		} else {
			if (parent.getChildren() != null && parent.getChildren().isEmpty()) {
				return Collections.emptyList();
			} else {
				return parent.getChildren();
			}
		}
	}

	/**
	 * @Description 设置工具栏按钮是否可用
	 * @param enable
	 *            是否可用
	 * @param isSetAll
	 *            是否对编辑、删除按钮生效
	 */
	private void setBarItemEnable(boolean enable, boolean isSetAll) {
		// With isSetAll true, all three buttons take the same state. With isSetAll false, "new"
		// takes enable and edit/delete take the opposite. Example: enable=true, isSetAll=false
		// turns "new" on and edit/delete off.
		if (isSetAll) {
			this.getView().setEnable(enable, BTN_NEW, BTN_EDIT, BTN_DELETE);
		} else {
			this.getView().setEnable(enable, BTN_NEW);
			this.getView().setEnable(!enable, BTN_EDIT, BTN_DELETE);
		}
	}

	@Override
	public void refreshNode(RefreshNodeEvent e) {
		// Lazy expansion of a node is answered from the in-memory tree built by initTree.
		String nodeId = e.getNodeId().toString();
		List<TreeNode> childNodes = getChildNodes(nodeId);
		e.setChildNodes(childNodes);
	}

	@Override
	public void treeNodeClick(TreeNodeEvent treenodeevent) {
		String nodeId = treenodeevent.getNodeId().toString();
		// The clicked id is kept in the page cache under "nodeId". The rest of this class reads
		// the current node from the tree model instead.
		this.getPageCache().put("nodeId", nodeId);
		super.treeNodeClick(treenodeevent);
	}

	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		String nodeId = e.getNodeId().toString();
		QFilter filter = null;
		if (!isTopNodeId(nodeId)) {
			if (nodeId.startsWith(PREFIX_CLOUD)) {
				String cloudId = StringUtils.substringAfter(nodeId, "_");
                filter = new QFilter(BILLFORMID, "in", EntityObjectReader.loadEntityNumbersInCloud(cloudId, new QFilter[0]));
			} else if (nodeId.startsWith(PREFIX_APP)) {
				String appId = StringUtils.substringAfter(nodeId, "_");
                filter = new QFilter(BILLFORMID, "in", EntityObjectReader.loadEntityNumbersInApp(appId, new QFilter[0]));
			} else {
				filter = new QFilter(BILLFORMID, "=", nodeId);
			}
		}
		e.addQFilter(filter);
		// 取消系统自动组装树过滤条件，采用上面设置的filter
		e.setCancel(true);
	}

	/**
	 * True only for the root node, whose id initTree sets to "root".
	 */
	private boolean isTopNodeId(String currNodeId) {
		return currNodeId.equals(this.getTreeModel().getRoot().getId());
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs evt) {
		//判断是否有打印模板管理(应用管理)操作权限
		boolean isHasPermisson = checkPagePermission(BTN_EDIT);
		if(!isHasPermisson) {
			this.getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试！", "ManagePrintInfoListEdit_1", BOS_FORM_BUSINESS, new Object[0]));
			return;
		}
		//判断是否已注册服务商
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(currentIsv)) {
			String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
					BOS_FORM_BUSINESS);
			// Throwing ends the handler here, so nothing after it runs without a registered ISV.
			throw new KDBizException(errorMsg);
		}
		ListSelectedRow listSelectedRow = ((BillListHyperLinkClickEvent) evt.getHyperLinkClickEvent()).getCurrentRow();
		Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
		Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(new Object[] { pkid },
				BAS_MANAGEPRINTTPL);
		DynamicObject infoObj = cacheObjs.get(pkid);
		if (infoObj == null) {
			return;
		}
		String tplId = infoObj.getString(PRINTTPLID_ID);
		gotoPageDesinger(this.getView(), tplId, "bos_devportal_bizpagelist");
		// Cancelling after opening the designer keeps the standard bill form from opening as well.
		evt.setCancel(true);
	}

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter param = e.getParameter();
		String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
		String rootId = this.getTreeModel().getRoot().getId();
		// 选中的节点为云节点、应用节点或根节点时不需要传参
		if (!currentNodeId.contains("cloud_") && !currentNodeId.contains("app_") && !rootId.equals(currentNodeId)) {
			param.setCustomParam("tree_parent_id", null);
			param.setCustomParam(BILLFORMID, currentNodeId); // 默认值 单据类型
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		// 新建模板
		if ("tblnew".equals(itemKey)) {
			//判断是否有打印模板管理(应用管理)操作权限
			boolean isHasPermisson = checkPagePermission("tblnew");
			if(!isHasPermisson) {
				this.getView().showMessage(ResManager.loadKDString("没有新建权限，请添加权限后再试！", "ManagePrintInfoListEdit_2", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			//判断是否已注册服务商
			String currentIsv = ISVService.getISVInfo().getId();
			if (StringUtils.isBlank(currentIsv)) {
				String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
						BOS_FORM_BUSINESS);
				throw new KDBizException(errorMsg);
			}
			createPrintTemplate();
		}
		// 删除模板
		else if ("tbldel".equals(itemKey)) {
			//判断是否有打印模板管理(应用管理)删除权限
			boolean isHasPermisson = checkPagePermission("tbldel");
			if(!isHasPermisson) {
				this.getView().showMessage(ResManager.loadKDString("没有删除权限，请添加权限后再试！", "ManagePrintInfoListEdit_3", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			deleteInfo();
		}
		// 复制模板
		else if ("tblcopy".equals(itemKey)) {
			//判断是否有打印模板管理(应用管理)的复制权限
			boolean isHasPermisson = checkPagePermission("tblcopy");
			if(!isHasPermisson) {
				this.getView().showMessage(ResManager.loadKDString("没有新建权限，请添加权限后再试！", "ManagePrintInfoListEdit_2", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			copyPrintTemplate();
		}
		// 设为默认模板 
		else if (TBLSETDEFAULT.equals(itemKey)) {//tblsetdefault
			// The description and resource id are used only when the selected template is
			// disabled.
			setTblDefaultState(itemKey,"当前模板为禁用状态,无法设置为默认模板","ManagePrintInfoListEdit_15");
		}
		// 撤销默认模板 
		else if (TBLSETUNDEFAULT.equals(itemKey)) {//tblsetundefault
			setTblDefaultState(itemKey,"当前模板为禁用状态,无法撤销默认模板","ManagePrintInfoListEdit_6");
		}
		//导入
		else if ("tblimport".equals(itemKey)) {
			String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
			if (!currentNodeId.contains("app_")) {
				getView().showMessage("请先选择应用节点");
				return;
			}
			String currentIsv = ISVService.getISVInfo().getId();
			if (StringUtils.isBlank(currentIsv)) {
				String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
						BOS_FORM_BUSINESS);
				throw new KDBizException(errorMsg);
			}
			// Takes the text after the first underscore: "app_12" gives the app id "12".
			String appId = currentNodeId.substring(currentNodeId.indexOf('_')+1,currentNodeId.length());
			AppMetadata appMeta =AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
			AppFunctionPacketElement appFunctionPacketElement = null;
			if (appMeta != null) {
				// The app's first function packet is used as the unit the imported templates go
				// into. If the app metadata is not found, nothing is opened.
				appFunctionPacketElement = appMeta.getAppFunctionPackets().get(0);
				importPage(appId, appFunctionPacketElement.getId());
			}
		}
		//导出
		else if ("tblexport".equals(itemKey)) {
			String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
			if (!currentNodeId.contains("app_")) {
				getView().showMessage("请先选择应用节点");
				return;
			}
			// 所属应用ID
			String appId = currentNodeId.substring(currentNodeId.indexOf('_')+1,currentNodeId.length());
			exportSource(appId);
		}
	}
    //设置默认模板，撤销默认模板 
	private void setTblDefaultState(String itemKey,String description,String resourceID) {
		boolean isHasPermisson = checkPagePermission(itemKey);
		if(!isHasPermisson) {
			this.getView().showMessage(ResManager.loadKDString("没有编辑权限，请添加权限后再试！", 
				"ManagePrintInfoListEdit_4", BOS_FORM_BUSINESS, new Object[0]));
			return;
		}
		BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (selectedRows.isEmpty()) {
			return;
		}
		if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选中一行。", "ManagePrintInfoListEdit_5",
					BOS_FORM_BUSINESS, new Object[0]));
			return;
		}
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(currentIsv)) {
			String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30", BOS_FORM_BUSINESS);
			throw new KDBizException(errorMsg);
		}
		ListSelectedRow listSelectedRow = selectedRows.get(0);
		Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
		Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(new Object[] { pkid },
				BAS_MANAGEPRINTTPL);
		DynamicObject infoObj = cacheObjs.get(pkid);
		if (infoObj == null) {
			return;
		}
		// The template's form id is passed to updateInfo so that setting a default can clear the
		// flag on other templates of the same form.
		String formId = infoObj.getString("billformId_id");
		if(getTplEnable(pkid)) {	
			if(getIsdefault(pkid)&&TBLSETDEFAULT.equals(itemKey)) {
				this.getView().showTipNotification(ResManager.loadKDString("已经为默认模板状态。", "ManagePrintInfoListEdit_16", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}else if(!getIsdefault(pkid)&&TBLSETUNDEFAULT.equals(itemKey)){
			this.getView().showTipNotification(ResManager.loadKDString("已经为非默认模板状态。", "ManagePrintInfoListEdit_17", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			updateInfo(pkid,formId,itemKey);
			getTreeListView().refresh();
			AppLogInfo appLogInfo = writeLogInfo();
			// The template's number goes into the log description, as in "编号<number>，设为默认模板成功".
			Object number = infoObj.getDynamicObject("printtplid").get(NUMBER);
			if(TBLSETDEFAULT.equals(itemKey)) {
				//设为默认模板成功。
				this.getView().showSuccessNotification(ResManager.loadKDString("设为默认模板成功。", "ManagePrintInfoListEdit_18", BOS_FORM_BUSINESS, new Object[0]));
				//打印模板设置默认日志
				appLogInfo.setOpName(ResManager.loadKDString("设为默认模板", "ManagePrintInfoListEdit_21", BOS_FORM_BUSINESS, new Object[0]));
				appLogInfo.setOpDescription(String.format(ResManager.loadKDString("编号%s，设为默认模板成功", "ManagePrintInfoListEdit_22", BOS_FORM_BUSINESS, new Object[0]),number));
				LogServiceHelper.addLog(appLogInfo);
			}else {
				//撤销默认模板成功。
				this.getView().showSuccessNotification(ResManager.loadKDString("撤销默认模板成功。", "ManagePrintInfoListEdit_19", BOS_FORM_BUSINESS, new Object[0]));
				//打印模板撤销默认日志  
				appLogInfo.setOpName(ResManager.loadKDString("撤销默认模板", "ManagePrintInfoListEdit_23", BOS_FORM_BUSINESS, new Object[0]));
				appLogInfo.setOpDescription(String.format(ResManager.loadKDString("编号%s，撤销默认模板成功", "ManagePrintInfoListEdit_24", BOS_FORM_BUSINESS, new Object[0]),number));
				LogServiceHelper.addLog(appLogInfo);
			}
		}else {
			this.getView().showErrorNotification(ResManager.loadKDString(description, resourceID, BOS_FORM_BUSINESS, new Object[0]));
		}
	}
	//获取打印模板的状态，是否启用
	public boolean getTplEnable (Long pkid) {
		boolean enable = false;
		QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", pkid) };
		DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BAS_MANAGEPRINTTPL, "enable", qFilters);
		String tplenable = (String) pageRelInfo.get("enable");
		if (tplenable.equals("1")) {
			enable = true;
		}
		return enable;
	}
	//获取打印模板的默认状态
	public boolean getIsdefault (Long pkid) {
		boolean isdefault = false;
		QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", pkid) };
		DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BAS_MANAGEPRINTTPL, "isdefault", qFilters);
		Boolean tblsetdefault = (Boolean)pageRelInfo.get("isdefault");
		if (tblsetdefault  == true) {
			isdefault = true;
		}
		return isdefault;
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if ("copyprinttemplate".equals(e.getActionId())) {
			// 复制打印模板
			if (e.getReturnData() != null) {
				getTreeListView().refresh();
			}
		} else if ("importpagecallback".equals(e.getActionId())) {
			// 从导入打印模板关闭刷新列表
			getTreeListView().refresh();
		} else {
			// 创建打印模板
			if (e.getReturnData() != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
				if ("true".equals(returnData.get("success").toString())) {
					String formId = returnData.get("formid").toString();
					// 刷新列表
					this.getTreeListView().refresh();
					// 跳转到打印模板设计器
					gotoPageDesinger(this.getView(), formId, "bos_devportal_bizpagelist");
				} else if (returnData.get("message") != null) {
					this.getView().showErrorNotification(returnData.get("message").toString());
				} else {
					this.getView().showErrorNotification(ResManager.loadKDString("页面创建失败！", "ManagePrintInfoListEdit_7", BOS_FORM_BUSINESS, new Object[0]));
				}
			}
		}
	}
	
	/**
	 * 
	 * @Description 跳转到页面设计器
	 * @param view
	 * @param id
	 */
	public static void gotoPageDesinger(IFormView view, String id,String pageNumber) {
		// 查询公共字段
		QFilter qFormId = new QFilter("form", "=", id);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, "bizapp,bizunit", new QFilter[] { qFormId });
        if (StringUtils.isBlank(pageRelInfo)) {
            view.showErrorNotification(ResManager.loadKDString("页面创建失败,应用和应用单元之间没有关联！", "ManagePrintInfoListEdit_7", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }
        String appId = pageRelInfo.getString(BIZAPP);
        DynamicObject pageInfo = BusinessDataServiceHelper.loadSingleFromCache(id, BOS_FORMMETA);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_formdesigner");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam(NUMBER, pageInfo.get(NUMBER));
        parameter.setCustomParam(BIZAPPID, appId);
        parameter.setClientParam(MODELTYPE, pageInfo.get(MODELTYPE));
        parameter.setClientParam("modelver", DomainModelType.getVersion());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
		view.showForm(parameter);
	}
	/**
	 * 判断当前用户是否有打印模板管理的指定权限
	 * 
	 * @param permissionItemId
	 *            权限项ID
	 * @return true 有权限 false 没有权限
	 */
	public static boolean checkPagePermission(String permissionItemId) {
		// 获取当前用户
		long userId = Long.parseLong(RequestContext.get().getUserId());
		// 判断用户是否有当前权限
		int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, BAS_MANAGEPRINTTPL, permissionItemId);
		return flag == 1 ? true : false;
	}

	/**
	 * 创建打印模板
	 */
	private void createPrintTemplate() {
		String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
		// 参数 isprinttemplate:是否为打印设计器
		Map<String, Object> map = new HashMap<>();
		map.put("modeltype", "PrintModel");
		map.put(BIZAPPID, "");
		map.put(BIZUNITID, "");
		map.put("name", null);
		map.put(NUMBER, null);
		map.put("bizentity", "");
		map.put("isprinttemplate", "true");
		map.put("currentNodeId", currentNodeId);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_newprinttpl");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParams(map);
		CloseCallBack callBack = new CloseCallBack(this, "createprinttemplate");
		parameter.setCloseCallBack(callBack);
		parameter.setCaption(ResManager.loadKDString("创建打印模板页面 ", "ManagePrintInfoListEdit_8", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().showForm(parameter);
	}

	/**
	 * 复制模板
	 */
	private void copyPrintTemplate() {
		BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (selectedRows.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择需要复制的模板.", "ManagePrintInfoListEdit_9", BOS_FORM_BUSINESS, new Object[0]));
			return;
		}
		if (selectedRows.size() != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选中一行。", "ManagePrintInfoListEdit_5", BOS_FORM_BUSINESS, new Object[0]));
			return;
		}
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(currentIsv)) {
			String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
					BOS_FORM_BUSINESS);
			throw new KDBizException(errorMsg);
		}
		ListSelectedRow listSelectedRow = selectedRows.get(0);
		Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
		DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkid, BAS_MANAGEPRINTTPL);
		if (obj == null) {
			return;
		}
		String tplId = obj.getString(PRINTTPLID_ID);
		String bizUnitId = getUnitId(tplId);
		String bizAppId = getAppId(tplId);
		String number = (String) obj.get("printtplid.number");
		Map<String, Object> map = new HashMap<>();
		map.put(MODELTYPE, "PrintModel");
		map.put(BIZUNITID, bizUnitId);
		map.put(BIZAPPID, bizAppId);
		map.put("bizentity", tplId);
		map.put(NUMBER, number);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_copyprinttpl");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParams(map);
		CloseCallBack callBack = new CloseCallBack(this, "copyprinttemplate");
		parameter.setCloseCallBack(callBack);
		getView().showForm(parameter);
	}

	/**
	 * @Description 获取应用单元ID
	 * @param fromId
	 *            页面ID
	 * @return
	 */
	private String getUnitId(String fromId) {
		String unitId = "";
		QFilter qFormId = new QFilter("form", "=", fromId);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, "bizunit", new QFilter[] { qFormId });
		if (!StringUtils.isBlank(pageRelInfo)) {
            unitId = pageRelInfo.getString("bizunit");
		}
		return unitId;
	}

	/**
	 * @Description 获取应用ID
	 * @param fromId
	 *            页面ID
	 * @return
	 */
	private String getAppId(String fromId) {
		String appId = "";
		QFilter qFormId = new QFilter("form", "=", fromId);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM, "bizapp", new QFilter[] { qFormId });
		if (!StringUtils.isBlank(pageRelInfo)) {
            appId = pageRelInfo.getString(BIZAPP);
		}
		return appId;
	}
	
	/**
	 * Writes the default flag. The first statement sets the row's own fisdefault to "1", or to "0"
	 * when clearing. When setting, a second statement puts "0" on every other row with the same
	 * fbillformid, so one form keeps a single default. Example: templates 10 and 11 of form X,
	 * with 11 the default; setting 10 leaves 10 at "1" and 11 at "0". Clearing touches only the
	 * row itself.
	 */
	private void updateInfo(Long id,String billFormId,String fisdefault) {
		
		final String UPDATEOTHER_SQL = "update %s set  fisdefault = ? where fbillformid = ? and fid <> ?";
		final String UPDATE_SQL = "update %s set  fisdefault = ? where fid = ?";
		final String STRINGSA = "fisdefault";
		final String STRINGSB = "fbillformid";
		
		String sql = String.format(UPDATE_SQL, TABLENAME);
		String fisdefaultSelf = "1";
		String fisdefaultOtrher = "0";
		
		SqlParameter[] params = new SqlParameter[2]; 
		if(TBLSETUNDEFAULT.equals(fisdefault)) {
			fisdefaultSelf = "0";
			fisdefaultOtrher = "0";
		}
	    params[0] = new SqlParameter(STRINGSA, java.sql.Types.CHAR, fisdefaultSelf);
	    params[1] = new SqlParameter("fid", java.sql.Types.BIGINT, id);
	    String sql1 = String.format(UPDATEOTHER_SQL, TABLENAME);
	    SqlParameter[] otherParams = new SqlParameter[3]; 
	    otherParams[0] = new SqlParameter(STRINGSA, java.sql.Types.CHAR, fisdefaultOtrher);  
	    otherParams[1] = new SqlParameter(STRINGSB, java.sql.Types.VARCHAR, billFormId);
	    otherParams[2] = new SqlParameter("fid", java.sql.Types.BIGINT, id);  
	    // Both statements run inside one TX.required scope, which the try-with-resources closes on
	    // every path.
	    try (TXHandle txHandle = TX.required()) {
	           DB.execute(DBRoute.basedata, sql, params);
			if(TBLSETDEFAULT.equals(fisdefault)) {
			   DB.execute(DBRoute.basedata, sql1, otherParams);  
			}	       
	      } catch (KDException e) {
	      // Platform and ORM exceptions are rethrown unchanged. Any other exception is wrapped in
	      // a KDException with the SQL error code and its message.
	      throw e;
	    } catch (OrmException e) {
	      throw e;
	    } catch (Exception e) {
	      throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s.", new Object[] { e.getMessage() }) });
	    }
	}
    //删除
	private void deleteInfo() {
		BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
    	ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
        	this.getView().showTipNotification(ResManager.loadKDString("请选择需要删除的模板", "ManagePrintInfoListEdit_10", BOS_FORM_BUSINESS, new Object[0]));
    	    return;
    	}
		// 获取当前开发商的Isv,点击单据
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(currentIsv)) {
			String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
					BOS_FORM_BUSINESS);
			throw new KDBizException(errorMsg);
		}
    	this.getView().showConfirm(ResManager.loadKDString("删除当前模板，将无法恢复，确认要删除当前模板吗？", "ManagePrintInfoListEdit_11", BOS_FORM_BUSINESS, new Object[0]), MessageBoxOptions.OKCancel,
    	     new ConfirmCallBackListener("delete_comfirm", this));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		String callBackId = event.getCallBackId();
	    if (callBackId.equals("delete_comfirm")) {
		    if (event.getResult().equals(MessageBoxResult.Yes)) {
		    	String isvName = ISVService.getISVInfo().getName();
		    	// This check uses the ISV name, unlike the id check in deleteInfo.
		    	if(isvName==null) {
		    		this.getView().showErrorNotification("删除失败！当前数据中心未注册开发商，请用超级用户登录并注册开发商！");
		    		return;
		    		
		    	}
			    ListView listview = (ListView)event.getSource();
			    ListSelectedRowCollection selectedRows = listview.getSelectedRows();
				Map<String, List<String>> allTplIds = getPrintTplId(selectedRows);
				List<String> canDelTplNumbers = new ArrayList<>(10);
			    Object[] canDelTplIds = allTplIds.get("canDelTplIds").toArray();
			    Object[] notDelTplIds = allTplIds.get("notDelTplIds").toArray();
				for(Object id:canDelTplIds){
					// Numbers are collected before the metadata records are deleted below; cache
					// clearing and the log both need them.
					canDelTplNumbers.add(MetadataDao.getNumberById((String) id));
				}
				// successCount counts only the rows deleted from the template list entity, and
				// showDelInfo reports it.
				int successCount = DeleteServiceHelper.delete("bas_manageprinttpl",
					new QFilter[]{new QFilter("printtplid", "in", canDelTplIds)});
				BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMeta.class),canDelTplIds);
				BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMetaL.class),canDelTplIds);
				if (notDelTplIds.length > 0) {
					showDelInfo(successCount, notDelTplIds);
				} else {
					this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "ManagePrintInfoListEdit_12", BOS_FORM_BUSINESS, new Object[0]));
				}
				StringBuilder descBuilder = new StringBuilder();
				// 清除缓存
				for(String tplNumber : canDelTplNumbers){
					MetaCacheUtils.removeDistributeCache(new String[] { tplNumber });
					// Numbers are joined with a full-width comma, giving a log text like
					// "编号A，B，删除成功".
					descBuilder.append(tplNumber).append("，");
				}
				this.getView().invokeOperation("refresh");
				// 打印模板删除日志
				AppLogInfo appLogInfo = writeLogInfo();
				appLogInfo.setOpName(ResManager.loadKDString("删除", "ManagePrintInfoListEdit_25", BOS_FORM_BUSINESS, new Object[0]));
				descBuilder.insert(0,ResManager.loadKDString("编号", "ManagePrintInfoListEdit_33", BOS_FORM_BUSINESS, new Object[0]));
				descBuilder.append(ResManager.loadKDString("删除成功", "ManagePrintInfoListEdit_12", BOS_FORM_BUSINESS, new Object[0]));
				appLogInfo.setOpDescription(descBuilder.toString());
				LogServiceHelper.addLog(appLogInfo);
			}
		}
	}

	/**
	 * 显示删除信息
	 *
	 * @param successCount 删除数据成功数量
	 * @param notDelTplIds 不能删除的单据ID
	 */
	public void showDelInfo(int successCount, Object[] notDelTplIds){
		String isvName = ISVService.getISVInfo().getName();
		if(notDelTplIds.length>1){
			FormShowParameter parameters = new FormShowParameter();
			parameters.getOpenStyle().setShowType(ShowType.Modal);
			parameters.setFormId("bos_operationresult");
			parameters.setShowTitle(false);
			int allCount = successCount+notDelTplIds.length;
			String title =  String.format(ResManager.loadKDString("共%s张单据，删除成功%s张，失败%s张", 
					"ManagePrintInfoListEdit_13", BOS_FORM_BUSINESS, new Object[0]), allCount, successCount, allCount-successCount);
			parameters.setCustomParam("title",title);
			StringBuilder buf = new StringBuilder();
			String  msg = String.format(ResManager.loadKDString("不属于当前开发商%s的模板无法删除。", "ManagePrintInfoListEdit_14", BOS_FORM_BUSINESS, new Object[0]), isvName);
			buf.append(msg);
			parameters.setCustomParam("errorMsg",buf.toString().trim());
			getView().showForm(parameters);
		}else{
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("不属于当前开发商%s的模板无法删除。", "ManagePrintInfoListEdit_14", BOS_FORM_BUSINESS, new Object[0]), isvName));
		}
	}

	/**
	 * 获取选中的打印模板Id
	 *
	 * @param selectedRows
	 * @return
	 */
	public Map<String, List<String>> getPrintTplId(ListSelectedRowCollection selectedRows) {
		Map<String, List<String>> allTplIds = new HashMap<>();
		List<String> canDelTplIds = new ArrayList<>();
		List<String> notDelTplIds = new ArrayList<>();
		for (ListSelectedRow listSelectedRow : selectedRows) {
			Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
			Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(new Object[]{pkid},
					BAS_MANAGEPRINTTPL);
			DynamicObject infoObj = cacheObjs.get(pkid);
			if (infoObj == null)
				continue;
			String tplId = infoObj.getString(PRINTTPLID_ID);
			//打印模板元数据不存在
			if (!QueryServiceHelper.exists(BOS_FORMMETA, tplId)) {
				canDelTplIds.add(tplId);
				continue;
			}
			PrintMetadata meta = (PrintMetadata) MetadataDao.readMeta(tplId, MetaCategory.Form);
			//打印模板元数据为空
			if (meta == null) {
				continue;
			}


			//当前Isv
			String currentIsv = ISVService.getISVInfo().getId();
			// When the current ISV id equals this built-in literal, every template is deletable
			// regardless of its owner.
			boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");
			//当前开发商为金蝶时均可删除
			if (isKingdee) {
				canDelTplIds.add(tplId);
				continue;
			}
			//元数据为其他ISV打印模板
			if(!meta.getIsv().equalsIgnoreCase(currentIsv)){
				notDelTplIds.add(tplId);
				continue;
			}
			//当前开发商的打印模板
			canDelTplIds.add(tplId);
		}
		allTplIds.put("canDelTplIds", canDelTplIds);
		allTplIds.put("notDelTplIds", notDelTplIds);
		return allTplIds;
	}

	/**
	 * @Description 导出
	 * @param appId
	 *            所属应用ID
	 */
	private void exportSource(String appId) {
		BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (selectedRows.isEmpty()) {
			this.getView().showTipNotification("请选择需要导出的模板。");
			return;
		}
		// 获取当前开发商的Isv,点击单据
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(currentIsv)) {
			String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
					BOS_FORM_BUSINESS);
			throw new KDBizException(errorMsg);
		}
		Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(selectedRows.getPrimaryKeyValues(),
				 BAS_MANAGEPRINTTPL);
        List<Object> bizIds = cacheObjs.values().stream().map(o -> o.get(PRINTTPLID_ID)).collect(Collectors.toList());
		exportPageSource(appId, bizIds);
	}

	/**
	 * @Description 导出页面源码
	 * @param bizAppId
	 *            所属应用ID
	 * @param tplIds
	 *            打印模板ID列表
	 */
	private void exportPageSource(String bizAppId,  List<Object> tplIds) {
        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
		String bizAppNumber = appMeta.getNumber();
		String appVersion = appMeta.getAppElement().getVersion();
		// 获取应用
		String appNumberPath = USER_HOME + File.separator + DOWNLOADPATH + File.separator + bizAppNumber;
		// 根据traceId区分每次导出路径
		String traceIdHash = Hashing.sha256().hashString(RequestContext.get().getTraceId(), Charsets.UTF_8).toString();
		String traceIdPath = appNumberPath + File.separator + traceIdHash;
		String localPath = traceIdPath + File.separator + "datamodel" + File.separator + appVersion + File.separator
				+ "main" + File.separator + bizAppNumber;
		List<File> fileList = new ArrayList<>();
		for (Object bizId : tplIds) {
			if (QueryServiceHelper.exists(BOS_FORMMETA, bizId)) {
				PrintMetaUtils.expFormMetadata((String) bizId, localPath, "EXPORT_PAGE");
			}
		}
		InputStream in = null;
		try {
			// fileList is passed empty; the zip is built from localPath.
			PrintMetaUtils.zipFiles(bizAppNumber, localPath, fileList);
			String downloadFile = localPath + File.separator + bizAppNumber + ".zip";
			Path downloadPath = Paths.get(PrintMetaUtils.checkFilePath(downloadFile));
			in = Files.newInputStream(downloadPath);
			String urls = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(
					bizAppNumber + ".zip", in, 5000);
			this.getView().openUrl(urls);
		} catch (Exception e) {
			this.getView().showErrorNotification(e.getMessage());
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// The whole per-request folder is deleted after the zip has been handed to the
				// cache.
				File traceIdFile = new File(traceIdPath);
				if (traceIdFile.exists()) {
					PrintMetaUtils.deleteKd(traceIdFile);
					// 删除应用编号文件
					File appNumberFile = new File(appNumberPath);
					// 删除应用
					if (appNumberFile.listFiles().length == 0) {
						boolean appNumDelete = appNumberFile.delete();
						if (appNumDelete) {
							log.info(appNumberFile + "delete:" + appNumDelete);
						}
					}
				}
			} catch (IOException ioExp) {
                log.error(ioExp);
			}
		}
		//导出成功
		this.getView().showSuccessNotification("导出成功");
		//打印模板导出日志
		AppLogInfo appLogInfo = writeLogInfo();
		appLogInfo.setOpName(ResManager.loadKDString("导出", "ManagePrintInfoListEdit_31", BOS_FORM_BUSINESS, new Object[0]));
		appLogInfo.setOpDescription((ResManager.loadKDString("导出成功", "ManagePrintInfoListEdit_32", BOS_FORM_BUSINESS, new Object[0])));
		LogServiceHelper.addLog(appLogInfo);
	}

	/**
	 * @Description 导入页面
	 * @param bizAppId
	 *            所属应用ID
	 * @param selectedUnitId
	 *            所属应用单元ID
	 */
	private void importPage(String bizAppId, String selectedUnitId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_importprinttpl");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam(BIZUNITID, selectedUnitId);
		parameter.setCustomParam("bizunitType", "1");
		parameter.setCustomParam(BIZAPPID, bizAppId);
		CloseCallBack callBack = new CloseCallBack(this, "importpagecallback");
		parameter.setCloseCallBack(callBack);
		this.getView().showForm(parameter);
	}

	/**
	 *  打印模板停用、启用前校验是否已注册开发商
	 * @param args
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String opKey = operate.getOperateKey();
		//判断当前的操作
		if ("disable".equals(opKey) || "enable".equals(opKey)) {
			String currentIsv = ISVService.getISVInfo().getId();
			if (StringUtils.isBlank(currentIsv)) {
				String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "ManagePrintInfoListEdit_30",
						BOS_FORM_BUSINESS);
				throw new KDBizException(errorMsg);
			}
		}
	}

	/**
	 * 打印模板停用、启用日志
	 * @param afterDoOperationEventArgs
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		OperationResult opResult = afterDoOperationEventArgs.getOperationResult();
		if (opResult == null || !opResult.isSuccess()) {
			return;
		}
		String opKey = afterDoOperationEventArgs.getOperateKey();
		AppLogInfo appLogInfo = writeLogInfo();
		Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(
				opResult.getSuccessPkIds().toArray(), BAS_MANAGEPRINTTPL);
		Iterator<Map.Entry<Object, DynamicObject>> cacheObjsIt = cacheObjs.entrySet().iterator();
		StringBuilder descBuilder = new StringBuilder();
		//判断当前的操作
		if ("disable".equals(opKey)) {
			appLogInfo.setOpName(ResManager.loadKDString("禁用", "ManagePrintInfoListEdit_26", BOS_FORM_BUSINESS,
					new Object[0]));
			while(cacheObjsIt.hasNext()){
				DynamicObject dy = cacheObjsIt.next().getValue();
				descBuilder.append(dy.get("printtplid.number")).append("，");
			}
			descBuilder.insert(0,ResManager.loadKDString("编号", "ManagePrintInfoListEdit_33", BOS_FORM_BUSINESS, new Object[0]));
			descBuilder.append(ResManager.loadKDString("禁用成功", "ManagePrintInfoListEdit_27", BOS_FORM_BUSINESS,
					new Object[0]));
			appLogInfo.setOpDescription(descBuilder.toString());
			LogServiceHelper.addLog(appLogInfo);
		} else if ("enable".equals(opKey)) {
			appLogInfo.setOpName(ResManager.loadKDString("启用", "ManagePrintInfoListEdit_28", BOS_FORM_BUSINESS,
					new Object[0]));
			while(cacheObjsIt.hasNext()){
				DynamicObject dy = cacheObjsIt.next().getValue();
				descBuilder.append(dy.get("printtplid.number")).append("，");
			}
			descBuilder.insert(0, ResManager.loadKDString("编号", "ManagePrintInfoListEdit_33", BOS_FORM_BUSINESS, new Object[0]));
			descBuilder.append(ResManager.loadKDString("启用成功", "ManagePrintInfoListEdit_29", BOS_FORM_BUSINESS,
					new Object[0]));
            appLogInfo.setOpDescription(descBuilder.toString());
			LogServiceHelper.addLog(appLogInfo);
		}
	}
	
	/**
	 * 构建包含用户、组织、应用等基础信息的应用日志
	 * @return
	 * */
	private AppLogInfo writeLogInfo(){
		AppLogInfo appLogInfo = new AppLogInfo();
	    appLogInfo.setUserID(Long.parseLong(RequestContext.get().getUserId()));
	    appLogInfo.setOrgID(RequestContext.get().getOrgId());
	    appLogInfo.setClientIP(RequestContext.get().getLoginIP());
	    appLogInfo.setOpTime(new Date());
	    DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp",
	        new QFilter[] { new QFilter(NUMBER, "=", this.getView().getFormShowParameter().getAppId()) });
	    appLogInfo.setBizAppID(String.valueOf(bizApp.getPkValue()));
	    DynamicObject bizObj = BusinessDataServiceHelper.loadSingleFromCache("bos_entityobject",
	        new QFilter[] { new QFilter(NUMBER, "=", BAS_MANAGEPRINTTPL) });
	    appLogInfo.setBizObjID(String.valueOf(bizObj.getPkValue()));
	    appLogInfo.setClientType(RequestContext.get().getClient());
	    return appLogInfo;
	}
	

}
