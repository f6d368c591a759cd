/*
 * Wires a tree and a bill list on a list form so that clicks in the tree filter the code rules on
 * the right. registerListener attaches the tree click listener and the toolbar item listener.
 * afterCreateNewData loads every object type once and builds the tree. treeNodeClick turns the
 * clicked node id back into a filter and refreshes the list. Both controls are looked up by the
 * keys in the constants below, so a form using this plugin needs controls with exactly those keys.
 */
package kd.bos.coderule;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 编码规则树形列表: 左树为 应用 / 业务对象, 节点id为 "<层级>_split_<id>" (2 应用, 3 业务对象),
 * 点击节点按节点过滤右侧编码规则列表
 */
public abstract class AbstractCodeRuleTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    protected static final String TREE = "subsystemtree";
    protected static final String BILLLIST = "billlistap";
    /**
     * Joins the level prefix to the id in each node id, and treeNodeClick splits on it again. An
     * id that itself contains this separator splits into more than two parts and clears the
     * filter.
     */
    protected static final String SPLIT = "_split_";
    protected static final String ROOT = "0";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView tree = this.getControl(TREE);
        tree.addTreeNodeClickListener(this);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        buildTree();
    }

    /**
     * 应用节点在上, 其下为该应用的业务对象
     */
    private void buildTree() {
        TreeView tree = this.getControl(TREE);
        TreeNode root = new TreeNode("", ROOT, ResManager.loadKDString("全部", "AbstractCodeRuleTreeListPlugin_0", "bos-coderule"));
        DynamicObject[] objects = BusinessDataServiceHelper.load("bos_objecttype", "id, number, name, appid", new QFilter[0]);
        Map<String, TreeNode> apps = new LinkedHashMap<>();
        for (DynamicObject obj : objects) {
            String appNode = "2" + SPLIT + obj.getString("appid");
            // computeIfAbsent creates each application node once, on the first object of that app,
            // and adds it to the root in first-seen order. For example, appids A, B, A give root
            // children A then B, with two objects under A.
            TreeNode app = apps.computeIfAbsent(appNode, k -> {
                // The application node is labelled with the raw appid, because only the object
                // type records are loaded and they carry no application name.
                TreeNode n = new TreeNode(ROOT, k, obj.getString("appid"));
                root.addChild(n);
                return n;
            });
            app.addChild(new TreeNode(appNode, "3" + SPLIT + obj.getString("id"), obj.getString("name") + "(" + obj.getString("number") + ")"));
        }
        tree.addNode(root);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        String nodeId = String.valueOf(e.getNodeId());
        String[] parts = nodeId.split(SPLIT);
        BillList billList = this.getControl(BILLLIST);
        // An id such as "3_split_X" filters by business object X and "2_split_Y" by application Y.
        // The root id "0", or any id of another shape, clears the filter.
        if (parts.length == 2 && "3".equals(parts[0])) {
            billList.setFilter(new QFilter("bizobjectid", "=", parts[1]));
        } else if (parts.length == 2 && "2".equals(parts[0])) {
            billList.setFilter(new QFilter("bizobjectid.appid", "=", parts[1]));
        } else {
            billList.setFilter(null);
        }
        billList.refresh();
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        BillList billList = this.getControl(BILLLIST);
        billList.refresh();
    }

    protected ListSelectedRowCollection getSelectedRows() {
        BillList billList = this.getControl(BILLLIST);
        return billList.getSelectedRows();
    }
}
