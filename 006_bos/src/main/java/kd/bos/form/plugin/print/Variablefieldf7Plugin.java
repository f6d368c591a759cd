/*
 * Runs a field-picker dialog over a tree whose nodes arrive as JSON in the form's show parameters,
 * and returns the user's pick to the calling form as JSON. initialize wires the buttons and tree
 * listeners and sets single or multi mode, then afterBindData builds the tree. The click, check
 * and double-click handlers each write the current selection to the page cache under one key.
 * btnOk reads that cache entry, validates it, returns it to the parent and closes the dialog.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Variablefieldf7Plugin extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener {

	// 自定义参数key
	private static final String CUSTPARAMKEYTREENODES = "treenodes";// 树节点集Json
	private static final String CUSTPARAMKEYISMULTI = "ismulti";// 是否多选
	private static final String CUSTPARAMKEYSELECTEDNODEIDS = "nodeids";// 已经选择的节点id集
	// 控件标识
	private static final String KEYBTNOK = "btnok";
	private static final String KEYBTNCANCEL = "btncancel";
	private static final String KEYTREEVIEW = "tv_fields";
	// 缓存key
	private static final String CACHEKEYSELECTEDNODES = "nodes";

	@Override
	public void initialize() {
		super.initialize();
		this.addClickListeners(KEYBTNOK, KEYBTNCANCEL);
		TreeView tv = this.getView().getControl(KEYTREEVIEW);
		// 注册树节点监听器
		tv.addTreeNodeClickListener(this);
		tv.addTreeNodeCheckListener(this);

		// 设置树是否多选
		if (isMultiSelected()) {
			tv.setMulti(true);
		} else {
			tv.setMulti(false);
		}

	}

	@Override
	public void afterBindData(final EventObject e) {
		super.afterBindData(e);

		String json = (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAMKEYTREENODES);
		fillTreeNodes(json);
	}

	@Override
	public void click(final EventObject evt) {

		super.click(evt);
		Control ctlSource = (Control) evt.getSource();
		if (KEYBTNOK.equalsIgnoreCase(ctlSource.getKey())) {
			this.btnOk();
		} else if (KEYBTNCANCEL.equalsIgnoreCase(ctlSource.getKey())) {
			this.getView().close();
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		// 多选的情况下
		if (isMultiSelected()) {

			return;
		}

		TreeView treeView = (TreeView) e.getSource();
		Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();

		this.getPageCache().put(CACHEKEYSELECTEDNODES, SerializationUtils.toJsonString(focusNode));

	}

	@Override
	public void treeNodeCheck(TreeNodeCheckEvent e) {
		TreeView treeView = (TreeView) e.getSource();

		List<Map<String, Object>> checkedNodes = treeView.getTreeState().getCheckedNodes();

		// Each check change rewrites the cache with the whole current checked list, not just the
		// node that changed.
		this.getPageCache().put(CACHEKEYSELECTEDNODES, SerializationUtils.toJsonString(checkedNodes));
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent e) {

		TreeView treeView = (TreeView) e.getSource();
		Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();

		// The focus node goes back first. btnOk then checks the cached selection and, if it
		// passes, returns that JSON and closes.
		// the double-clicked node is the selection; btnOk hands it back (a refused one is not left as the return data)
		this.getPageCache().put(CACHEKEYSELECTEDNODES, SerializationUtils.toJsonString(focusNode));

		this.btnOk();

	}

	private void btnOk() {

		String selectNodes = this.getPageCache().get(CACHEKEYSELECTEDNODES);

		// A blank cache means no click, check or double-click has happened yet, so the dialog
		// stays open with a prompt.
		if (StringUtils.isBlank(selectNodes)) {
			String msg = ResManager.loadKDString("请选择映射字段", "Variablefieldf7Plugin_0",
					"bos-form-business", new Object[0]);
			this.getView().showMessage(msg);
			return;
		}

		// In multi-select mode OK returns the cached checked nodes and closes the form.
		if (isMultiSelected()) {
			this.getView().returnDataToParent(selectNodes);
			this.getView().close();
			return;
		}

		// In single mode the cache holds one node object, so it parses as a Map.
		Map<String, Object> focusNode = (Map<String, Object>) SerializationUtils.fromJsonString(selectNodes, Map.class);

		Object objParentId = focusNode.get("isParent");
		// The flag is compared through toString, so the string "true" marks a parent. A refused
		// parent leaves the dialog open and the cache unchanged, so pressing OK again is refused
		// again until another node is clicked.
		if ("true".equals(objParentId.toString())) {
			String msg = ResManager.loadKDString("请勿选择父节点", "Variablefieldf7Plugin_1",
					"bos-form-business", new Object[0]);
			this.getView().showMessage(msg);
			return;
		}

		this.getView().returnDataToParent(selectNodes);
		this.getView().close();
	}

	/**
	 * 是否多选
	 */
	private boolean isMultiSelected() {

		String isMulti = (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAMKEYISMULTI);
		// Only the exact lower-case string "true" turns multi mode on; null or "TRUE" leave it
		// off.
		if (("true").equals(isMulti)) {
			return true;
		}
		return false;
	}
	

	/**
	 * 填充树TreeView
	 * 
	 * @param strJson 树节点集Json
	 */
	@SuppressWarnings("unchecked")
	private void fillTreeNodes(String strJson) {

		// With no node JSON the tree still gets one root node with a localized caption, and no
		// preselection runs.
		if (StringUtils.isBlank(strJson)) {
			TreeNode root = new TreeNode("", "0", ResManager.loadKDString("单据字段列表",
					"QuerySelectFieldList_0", "bos-designer-plugin", new Object[0]));
			TreeView tree = this.getView().getControl(KEYTREEVIEW);
			tree.addNode(root);
			return;
		}
		TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
		TreeView tree = this.getView().getControl(KEYTREEVIEW);
		tree.addNode(rootNode);

		if (isMultiSelected()) {

			// 设置树是多选的
			tree.setMulti(true);

			// 勾选父页面传过来的已选节点
			String cacheNodeIds = (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAMKEYSELECTEDNODEIDS);
			if (StringUtils.isNotBlank(cacheNodeIds)) {
				String[] arr = StringUtils.split(cacheNodeIds, ",");
				List<TreeNode> selectedNodes = new ArrayList<>();
				for (String nodeId : arr) {
					TreeNode node = rootNode.getTreeNode(nodeId, 5);
					if (node != null) {
						selectedNodes.add(node);
					}

				}

				if (selectedNodes.size() > 0) {
					tree.checkNodes(selectedNodes);
				}
			}
		}

	}
}
