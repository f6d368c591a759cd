// Stand-in for the platform's tree list plug-in base: a tree (control "treeview") beside the bill list
// ("billlistap"). The tree is built when the form opens (initializeTree); a click on a node asks for its
// children (refreshNode), makes it current and filters the list by the filter the plug-in builds for it
// (buildTreeListFilter).
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.host.HostLog;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ITreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;

public class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    private static final String TREE = "treeview";
    private static final String LIST = "billlistap";
    private TreeNode root;
    private Object currentNodeId;

    private final ITreeModel treeModel = new ITreeModel() {
        public TreeNode getRoot() {
            return root;
        }

        public void setRoot(TreeNode node) {
            root = node;
            TreeView tree = getView().getControl(TREE);
            tree.deleteAllNodes();
            tree.addNode(node);
        }

        public Object getCurrentNodeId() {
            return currentNodeId;
        }

        public void setCurrentNodeId(Object nodeId) {
            currentNodeId = nodeId;
        }
    };

    private final ITreeListView treeListView = new ITreeListView() {
        public void refresh() {
            getView().<BillList>getControl(LIST).refresh();
        }

        public void focusRootNode() {
            getTreeView().focusNode(root);
        }

        public TreeView getTreeView() {
            return getView().getControl(TREE);
        }
    };

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        getView().<TreeView>getControl(TREE).addTreeNodeClickListener(this);
        initializeTree(e);
        if (currentNodeId != null) {
            filterList(currentNodeId);
        }
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        RefreshNodeEvent refresh = new RefreshNodeEvent(this, e.getNodeId());
        refreshNode(refresh);
        List<TreeNode> children = refresh.getChildNodes();
        if (children != null) {
            HostLog.record("tree node " + e.getNodeId() + " children " + children);
        }
        currentNodeId = e.getNodeId();
        filterList(currentNodeId);
        treeListView.refresh();
    }

    /** The list shows the rows the plug-in's filter for the node lets through. */
    private void filterList(Object nodeId) {
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, nodeId);
        buildTreeListFilter(e);
        QFilter filter = null;
        for (QFilter f : e.getQFilters()) {
            filter = filter == null ? f : filter.and(f);
        }
        getView().<BillList>getControl(LIST).setFilter(filter);
    }
}
