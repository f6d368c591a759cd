// Stand-in for the platform's tree view: keeps the nodes the plug-in adds and the focused node, records what it
// asks of the client, and delivers a node click the plug-in requests after the current event, as the client's
// round trip does.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.host.HostLog;
import kd.bos.host.HostView;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final List<TreeNode> roots = new ArrayList<>();
    private TreeNode focus;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addNode(TreeNode node) {
        roots.add(node);
        int[] count = {0};
        node.iterate(64, n -> count[0]++);
        HostLog.record("tree " + getKey() + " nodes added under " + node + ": " + count[0]);
    }

    private final List<kd.bos.form.control.events.TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNode> checked = new ArrayList<>();
    private boolean multi;

    public void addTreeNodeCheckListener(kd.bos.form.control.events.TreeNodeCheckListener listener) {
        if (!checkListeners.contains(listener)) {
            checkListeners.add(listener);
        }
    }

    /** Whether the user may check several nodes. */
    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMulti() {
        return multi;
    }

    /** Checks nodes (as the plug-in presets them). */
    public void checkNodes(List<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            if (!checked.contains(n)) {
                checked.add(n);
            }
        }
        HostLog.record("tree " + getKey() + " checked " + nodes);
    }

    /** The user checks a node; false when nothing listens. */
    public boolean check(String nodeId) {
        for (TreeNode root : roots) {
            TreeNode n = root.getTreeNode(nodeId, 64);
            if (n != null && !checked.contains(n)) {
                checked.add(n);
            }
        }
        for (kd.bos.form.control.events.TreeNodeCheckListener l : new ArrayList<>(checkListeners)) {
            l.treeNodeCheck(new kd.bos.form.control.events.TreeNodeCheckEvent(this, nodeId, true));
        }
        return !checkListeners.isEmpty();
    }

    /** The user double-clicks a node (it gets the focus first); false when nothing listens. */
    public boolean doubleClick(String nodeId) {
        for (TreeNode root : roots) {
            TreeNode n = root.getTreeNode(nodeId, 64);
            if (n != null) {
                focus = n;
            }
        }
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            l.treeNodeDoubleClick(new TreeNodeEvent(this, parentOf(nodeId), nodeId));
        }
        return !listeners.isEmpty();
    }

    public void addNodes(List<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            addNode(n);
        }
    }

    public void deleteAllNodes() {
        roots.clear();
        HostLog.record("tree " + getKey() + " cleared");
    }

    public void focusNode(TreeNode node) {
        focus = node;
        HostLog.record("tree " + getKey() + " focused " + node);
    }

    public void expand(String nodeId) {
        HostLog.record("tree " + getKey() + " expanded " + nodeId);
    }

    /** The click reaches the listeners after the event that asked for it. */
    public void treeNodeClick(String parentId, String nodeId) {
        HostView.post(() -> click(parentId, nodeId));
    }

    /** The user clicks a node; false when nothing listens. */
    public boolean click(String parentId, String nodeId) {
        for (TreeNode root : roots) {
            TreeNode n = root.getTreeNode(nodeId, 64);
            if (n != null) {
                focus = n;
            }
        }
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
        return !listeners.isEmpty();
    }

    /** The parent of a node the tree holds, or "" for a root or an unknown node. */
    public String parentOf(String nodeId) {
        for (TreeNode root : roots) {
            TreeNode n = root.getTreeNode(nodeId, 64);
            if (n != null) {
                return n.getParentid() == null ? "" : n.getParentid();
            }
        }
        return "";
    }

    public TreeState getTreeState() {
        return new TreeState();
    }

    /** The client's tree state: the focused node. */
    public class TreeState {

        public String getFocusNodeId() {
            return focus == null ? null : focus.getId();
        }

        /** The checked nodes, each as the client describes it (id, parentid, text). */
        public List<Map<String, Object>> getCheckedNodes() {
            List<Map<String, Object>> list = new ArrayList<>();
            for (TreeNode n : checked) {
                Map<String, Object> m = new HashMap<>();
                m.put("id", n.getId());
                m.put("parentid", n.getParentid());
                m.put("text", n.getText());
                list.add(m);
            }
            return list;
        }

        public Map<String, Object> getFocusNode() {
            if (focus == null) {
                return null;
            }
            Map<String, Object> m = new HashMap<>();
            m.put("id", focus.getId());
            m.put("parentid", focus.getParentid());
            m.put("text", focus.getText());
            m.put("isParent", focus.getChildren() != null && !focus.getChildren().isEmpty());
            return m;
        }
    }
}
