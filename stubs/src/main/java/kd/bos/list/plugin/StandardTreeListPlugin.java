// Stand-in for the platform's tree list plug-in base: a tree ("treeview") beside the bill list. Once the
// listeners are in place it builds the tree (initializeTree, initTreeToolbar); a node click asks the plug-ins for
// the node's children (refreshNode) and its list filter (buildTreeListFilter, then setFilter) and reloads the list.
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.HostLog;
import kd.bos.host.HostView;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * Holds the root and current node id that treeNodeClick, filterList and both adapters share;
 * setRoot also rebuilds the tree control. Each event goes to every StandardTreeListPlugin on the
 * host view, this one included. The tree filters seed the setFilter list, which is ANDed into one
 * QFilter, null when empty.
 */
public abstract class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    private static final String TREE = "treeview";
    private TreeNode root;
    private Object currentNodeId;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        tree().addTreeNodeClickListener(this);
        initializeTree(e);
        initTreeToolbar(e);
    }

    public void initializeTree(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    private TreeView tree() {
        return getView().getControl(TREE);
    }

    private List<StandardTreeListPlugin> treePlugins() {
        List<StandardTreeListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : ((HostView) getView()).getPlugins()) {
            if (p instanceof StandardTreeListPlugin) {
                list.add((StandardTreeListPlugin) p);
            }
        }
        return list;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        currentNodeId = e.getNodeId();
        // Children are refreshed only for a found node that already has some; with no root or an
        // unknown id, filtering still runs.
        TreeNode node = root == null ? null : root.getTreeNode(String.valueOf(currentNodeId), 16);
        if (node != null && node.getChildren() != null && !node.getChildren().isEmpty()) {
            RefreshNodeEvent re = new RefreshNodeEvent(getView(), currentNodeId);
            treePlugins().forEach(p -> p.refreshNode(re));
            if (re.getChildNodes() != null) {
                node.setChildren(re.getChildNodes());
                HostLog.record("tree " + TREE + " children of " + node + ": " + re.getChildNodes());
            }
        }
        filterList();
        getView().<BillList>getControl("billlistap").refresh();
    }

    /** The list's filter for the current node: the plug-ins' tree filter and their list filter and order. */
    private void filterList() {
        BuildTreeListFilterEvent be = new BuildTreeListFilterEvent(getView(), currentNodeId);
        treePlugins().forEach(p -> p.buildTreeListFilter(be));
        SetFilterEvent se = new SetFilterEvent(getView(), new ArrayList<>(be.getQFilters()));
        treePlugins().forEach(p -> p.setFilter(se));
        QFilter filter = null;
        for (QFilter f : se.getQFilters()) {
            filter = filter == null ? f : filter.and(f);
        }
        BillList list = getView().getControl("billlistap");
        list.setFilter(filter);
        list.setOrderBy(se.getOrderBy());
    }

    public ITreeListView getTreeListView() {
        return new ITreeListView() {
            public void focusRootNode() {
                if (root != null) {
                    currentNodeId = root.getId();
                    tree().focusNode(root);
                    filterList();
                }
            }

            public TreeView getTreeView() {
                return tree();
            }

            public void refresh() {
                getView().<BillList>getControl("billlistap").refresh();
            }
        };
    }

    public ITreeModel getTreeModel() {
        return new ITreeModel() {
            public TreeNode getRoot() {
                return root;
            }

            public Object getCurrentNodeId() {
                return currentNodeId;
            }

            public void setCurrentNodeId(Object nodeId) {
                currentNodeId = nodeId;
            }

            public void setRoot(TreeNode newRoot) {
                root = newRoot;
                tree().deleteAllNodes();
                if (newRoot != null) {
                    tree().addNode(newRoot);
                }
            }
        };
    }
}
