/*
 * Drives a tree-plus-list page of printing schemes. The tree runs root, clouds, apps, then bill
 * forms, and clicking a node narrows the list by billformid. Cloud and app node ids carry the
 * cloud_ and app_ prefixes, and a bare id is a bill form id. The pieces are tied together by these
 * prefixes and by the "nodeId" page-cache entry that treeNodeClick writes and beforeItemClick
 * reads. Bill nodes under an app are fetched only when that app is refreshed or clicked. Toolbar
 * items for new, delete and set-preferred each check a function permission on bos_printingscheme
 * first. Set-preferred rewrites the fispreference flags of one form's schemes in a single
 * transaction.
 */
package kd.bos.form.plugin.print;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityObjectReader;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PrintingSchemeListEdit extends StandardTreeListPlugin implements RowClickEventListener, ItemClickListener {
	/**
	 * The prefixes keep cloud and app ids apart from bill form ids in the same tree. Example: app
	 * "abc" becomes node "app_abc", and substringAfter on the first "_" recovers "abc".
	 */
	private static final String PREFIX_APP = "app_";
	private static final String PREFIX_CLOUD = "cloud_";

	private static final String KEY_TBLNEW = "tblnew";
	private static final String KEY_BILLFORMID = "billformid";

	private static final String BTN_NEW = "btnnew";
	private static final String BTN_EDIT = "btnedit";
	private static final String BTN_DELETE = "btndel";

	/**
	 * updateInfo builds these same statements with inline literals rather than through these
	 * constants.
	 */
	private static final String UPDATEOTHER_SQL = "update %s set  fispreference = ? where fbillformid = ? and fid <> ?";
	private static final String UPDATE_SQL = "update %s set  fispreference = ? where fid = ?";
	private static final String TABLENAME = "t_bas_printingscheme";

	public static final String ADDNEW_PERMID = "47156aff000000ac";
	public static final String EDIT_PERMID = "4715a0df000000ac";// 编辑
	public static final String DELETE_PERMID = "4715e1f1000000ac";
	private static final String BOS_FORM_BUSINESS = "bos-form-business";

	@Override
	public void initialize() {
		super.initialize();
		// The buttons are hidden at start. setBarItemEnable later toggles their enabled state, not
		// their visibility.
		getView().setVisible(false, new String[] { BTN_NEW, BTN_EDIT, BTN_DELETE });
	}

	public void initializeTree(EventObject e) { // 初始化树形结构
		initTree();// 初始化根节点信息
	}

	/**
	 * The root's id "root" becomes the current node, and all three buttons are disabled until
	 * something else changes them.
	 */
	private void initTree() {
		TreeNode root = new TreeNode();
		root.setText(ResManager.loadKDString("全部", "PrintingSchemeListEdit_0", BOS_FORM_BUSINESS, new Object[0]));// 全部
		root.setParentid("");
		root.setId("root");
		root.setIsOpened(true);
		List<TreeNode> cloudNodes = getCloudNodes();
		root.setChildren(cloudNodes);
		getTreeModel().setRoot(root);
		getTreeModel().setCurrentNodeId(root.getId());
		setBarItemEnable(false, true);
	}

	/**
	 * The subsystem tree returned by the service is rewritten in place. Each cloud id gets the
	 * cloud_ prefix. Each app gets the app_ prefix, its cloud as parent and an empty child list,
	 * and that empty list is what getChildNodes treats as "bills not loaded yet". A cloud whose
	 * children list is null is removed from the result.
	 */
	private List<TreeNode> getCloudNodes() {
		TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
		List<TreeNode> clouds = null;
		if (root != null) {
			clouds = root.getChildren();
		}
		if (clouds == null) {
			return new ArrayList(0);
		}
		Iterator<TreeNode> cloudIterator = clouds.iterator();
		while (cloudIterator.hasNext()) {
			TreeNode cloud = cloudIterator.next();
			String cloudNodeId = "cloud_" + cloud.getId();
			cloud.setId(cloudNodeId);
			cloud.setData("cloud");
			List<TreeNode> apps = cloud.getChildren();
			if (apps != null) {
				Iterator<TreeNode> appIterator = apps.iterator();
				while (appIterator.hasNext()) {
					TreeNode app = appIterator.next();
					String appNodeId = "app_" + app.getId();
					app.setId(appNodeId);
					app.setParentid(cloudNodeId);
					app.setData("app");
					app.setChildren(new ArrayList(0));
				}
			} else {
				cloudIterator.remove();
			}
		}
		return clouds;
	}

	/**
	 * The node is searched up to depth 20. Any non-app node returns the children it already has.
	 * An app with an empty list queries its bill forms and returns null if none exist. The fetched
	 * nodes are not stored on the parent, so its list stays empty and each later call queries
	 * again.
	 */
	private List<TreeNode> getChildNodes(String parentId) {
		TreeNode root = getTreeModel().getRoot();
		TreeNode parent = root.getTreeNode(parentId, 20);
		if (parent == null) {
			return new ArrayList();
		}
		if (!parentId.startsWith("app_")) {
			return parent.getChildren();
		}
		if ((parent.getChildren() != null) && (parent.getChildren().isEmpty())) {
			List<TreeNode> billNodes = buildBillNodesInApp(parentId.substring("app_".length()));
			if ((billNodes != null) && (!billNodes.isEmpty())) {
				return billNodes;
			}
			return null;
		}
		return parent.getChildren();
	}

	/**
	 * Only non-template BaseFormModel and BillFormModel entities are kept. Each returned node is
	 * re-parented to the app's prefixed id so it attaches under the right tree node.
	 */
	private List<TreeNode> buildBillNodesInApp(String appId) {
		if (StringUtils.isBlank(appId)) {
			return new ArrayList(0);
		}
		QFilter modelTypeFilter = new QFilter("modeltype", "in", Arrays.asList(
				new String[] { "BaseFormModel", "BillFormModel" }));
		QFilter isTemplateFilter = new QFilter("istemplate", "=", Boolean.valueOf(false));
		QFilter propertyFilter = isTemplateFilter.and(modelTypeFilter);
		List<TreeNode> billNodes = EntityObjectReader.buildBillNodesInApp(appId, new QFilter[] { propertyFilter });
		if ((billNodes != null) && (!billNodes.isEmpty())) {
			Iterator<TreeNode> billIterator = billNodes.iterator();
			while (billIterator.hasNext()) {
				TreeNode bill = billIterator.next();
				String parentId = "app_" + appId;
				bill.setParentid(parentId);
			}
			return billNodes;
		}
		return billNodes;
	}

	/**
	 * With isSetAll true, all three buttons get the same state. Otherwise "new" gets enable and
	 * edit and delete get the opposite, so enable=true allows only creating.
	 */
	private void setBarItemEnable(boolean enable, boolean isSetAll) {
		if (isSetAll) {
			getView().setEnable(Boolean.valueOf(enable), new String[] { BTN_NEW, BTN_EDIT, BTN_DELETE });
		} else {
			getView().setEnable(Boolean.valueOf(enable), new String[] { BTN_NEW });
			getView().setEnable(Boolean.valueOf(!enable), new String[] { BTN_EDIT, BTN_DELETE });
		}
	}

	public void refreshNode(RefreshNodeEvent e) { // 刷新数据
		String nodeId = e.getNodeId().toString();
		List<TreeNode> childNodes = getChildNodes(nodeId);
		e.setChildNodes(childNodes);
	}

	@Override // 树节点点击
	public void treeNodeClick(TreeNodeEvent treenodeevent) {
		String nodeId = treenodeevent.getNodeId().toString();
		// The cached id lets beforeItemClick know which kind of node is selected.
		getPageCache().put("nodeId", nodeId);
		super.treeNodeClick(treenodeevent);
	}

	/**
	 * The root adds no filter and leaves the event uncancelled, so the list is unfiltered. A cloud
	 * or app filters by every entity number it contains. An app node also pushes its bill nodes
	 * into the tree view. Any other id is matched exactly as a billformid.
	 */
	public void buildTreeListFilter(BuildTreeListFilterEvent e) { // 点击节点查询对应数据
		String nodeId = e.getNodeId().toString();
		QFilter filter = null;
		if ("root".equals(nodeId)) {
			return;
		}
		if (nodeId.startsWith("cloud_")) {
			String cloudId = StringUtils.substringAfter(nodeId, "_");
			filter = new QFilter(KEY_BILLFORMID, "in", EntityObjectReader.loadEntityNumbersInCloud(cloudId, new QFilter[0]));
		} else if (nodeId.startsWith("app_")) {
			String appId = StringUtils.substringAfter(nodeId, "_");
			filter = new QFilter(KEY_BILLFORMID, "in", EntityObjectReader.loadEntityNumbersInApp(appId, new QFilter[0]));
			List<TreeNode> nodes = getChildNodes(nodeId);
			TreeView tView = getTreeListView().getTreeView();
			tView.addNodes(nodes);
		} else {
			filter = new QFilter(KEY_BILLFORMID, "=", nodeId);
		}
		e.addQFilter(filter);
		e.setCancel(true);
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String nodeId = getPageCache().get("nodeId");
		// "New" is allowed only when a bill node is selected. A blank id, the root, or any id
		// containing a cloud_ or app_ prefix cancels the click with a tip.
		if ((evt.getItemKey().equals(KEY_TBLNEW)) && (
				(StringUtils.isBlank(nodeId)) || ("root".equals(nodeId)) || (nodeId.contains("cloud_")) || (nodeId.contains("app_")))) {
			getView().showTipNotification(ResManager.loadKDString("请选择单据节点。", "PrintingSchemeListEdit_1", BOS_FORM_BUSINESS, new Object[0]));
			evt.setCancel(true);
		}
		super.beforeItemClick(evt);
	}

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		BillShowParameter param = e.getParameter();
		String currentNodeId = getTreeModel().getCurrentNodeId().toString();
		String rootId = getTreeModel().getRoot().getId();
		// For the root, a cloud or an app, only the node id is passed to the bill form. For a bill
		// node, the form id is passed as billformid and tree_parent_id is cleared.
		if ((currentNodeId.contains("cloud_")) || (currentNodeId.contains("app_")) || (rootId.equals(currentNodeId))) {
			param.setCustomParam("currentNodeId", currentNodeId);
		} else {
			param.setCustomParam("tree_parent_id", null);
			param.setCustomParam("billformid", currentNodeId);
		}
	}

	// 栏点击
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		if (KEY_TBLNEW.equals(itemKey)) { // 新建
			// A missing permission stops the click with a message. With permission, "new" does
			// nothing further here, while delete and set-preferred continue below.
			boolean isHasPermisson = checkPagePermission(KEY_TBLNEW);
			if (!isHasPermisson) {
				getView().showMessage(
						ResManager.loadKDString("没有新建权限，请添加权限后再试！", "PrintingSchemeListEdit_2", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
		} else if ("tbldel".equals(itemKey)) { // 删除
			boolean isHasPermisson = checkPagePermission("tbldel");
			if (!isHasPermisson) {
				getView().showMessage(
						ResManager.loadKDString("没有删除权限，请添加权限后再试！", "PrintingSchemeListEdit_3", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			deleteScheme();
		} else if ("tblsetdefault".equals(itemKey)) { // 设为首选方案
			boolean isHasPermisson = checkPagePermission("tblsetdefault");
			if (!isHasPermisson) {
				getView().showMessage(
						ResManager.loadKDString("没有编辑权限，请添加权限后再试！", "PrintingSchemeListEdit_4", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			BillList billList = (BillList) getView().getControl("billlistap");
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			// Set-preferred needs exactly one selected row: none gives a tip and more than one
			// gives an error.
			if (selectedRows.isEmpty()) {
				getView().showTipNotification(ResManager.loadKDString("请选中一行。", "PrintingSchemeListEdit_5", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			if (selectedRows.size() > 1) {
				getView().showErrorNotification(ResManager.loadKDString("请选中一行。", "PrintingSchemeListEdit_5", BOS_FORM_BUSINESS, new Object[0]));
				return;
			}
			ListSelectedRow listSelectedRow = selectedRows.get(0);
			Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
			Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper.loadFromCache(new Object[] { pkid },
					"bos_printingscheme");
			DynamicObject infoObj = cacheObjs.get(pkid);
			if (infoObj == null) {
				return;
			}
			// Only an enabled scheme can become preferred. After the update the list is refreshed
			// so the new flags show.
			String formId = infoObj.getString("billformId_id");
			boolean enable = infoObj.getBoolean("enable"); // 状态
			if (enable) {
				updateInfo(pkid, formId);
				getView().updateView("billlistap");
				getView().showSuccessNotification(ResManager.loadKDString("设置首选方案成功。", "PrintingSchemeListEdit_0", "bos-noteprint", new Object[0]));
			} else {
				getView().showErrorNotification(
						ResManager.loadKDString("当前方案为禁用状态，无法设置为首选方案。", "PrintingSchemeListEdit_6", BOS_FORM_BUSINESS, new Object[0]));
			}
		}
	}

	@Override // 弹出删除
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		String callBackId = event.getCallBackId();
		// The delete operation runs only when the "delete_comfirm" prompt from deleteScheme is
		// answered Yes.
		if ((callBackId.equals("delete_comfirm")) && (event.getResult().equals(MessageBoxResult.Yes))) {
			getView().invokeOperation("delete");
		}
	}

	/**
	 * Permission is checked for the current user with org id 0, and only a result of exactly 1
	 * counts as granted. A non-numeric user id makes Long.parseLong throw.
	 */
	public static boolean checkPagePermission(String permissionItemId) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, "bos_printingscheme", permissionItemId);
		return flag == 1;
	}

	/**
	 * With no rows selected no prompt is shown, so nothing can be deleted.
	 */
	private void deleteScheme() {
		BillList billList = (BillList) getView().getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if ((selectedRows == null) || (selectedRows.isEmpty())) {
			return;
		}
		getView().showConfirm(
				ResManager.loadKDString("删除当前打印方案，将无法恢复，确认要删除当前打印方案吗？", "PrintingSchemeListEdit_8", BOS_FORM_BUSINESS, new Object[0]),
				MessageBoxOptions.OKCancel,
				new ConfirmCallBackListener("delete_comfirm", this));
	}

	/**
	 * Both updates share the TX.required handle, which is closed in the finally block. If the
	 * updates fail and closing also fails, the close error is attached as suppressed so the first
	 * error is the one thrown.
	 */
	private void updateInfo(Object id, Object billFormId) {
		String sql = String.format("update %s set  fispreference = ? where fid = ?", new Object[] { TABLENAME });

		// For example, choosing scheme 100 of form X marks 100 as '1' and all other X schemes as '0'.
		SqlParameter[] params = { new SqlParameter("fisdefault", Types.CHAR, "1"), new SqlParameter("fid", Types.BIGINT, id) };
		String updataOtherSql = String.format("update %s set  fispreference = ? where fbillformid = ? and fid <> ?",
				new Object[] { TABLENAME });
		SqlParameter[] otherParams = { new SqlParameter("fisdefault", Types.CHAR, "0"), new SqlParameter("fbillformid", Types.VARCHAR, billFormId),
				new SqlParameter("fid", Types.BIGINT, id) };
		try {
			TXHandle h = TX.required();Throwable primaryError = null;
			try {
				// The chosen row is set first, then every other row with the same fbillformid is
				// cleared. The fid <> ? condition stops the second statement from undoing the
				// first.
				DB.execute(DBRoute.basedata, sql, params);
				DB.execute(DBRoute.basedata, updataOtherSql, otherParams);
			} catch (Throwable thrown) {
				primaryError = thrown;throw thrown;
			} finally {
				if (h != null) {
					if (primaryError != null) {
						try {
							h.close();
						} catch (Throwable closeError) {
							primaryError.addSuppressed(closeError);
						}
					} else {
						h.close();
					}
				}
			}
		} catch (KDException e) {
			throw e;
		} catch (OrmException e) {
			throw e;
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.sQL, new Object[] { String.format("Error:%s.", new Object[] { e.getMessage() }) });
		}
	}
}
