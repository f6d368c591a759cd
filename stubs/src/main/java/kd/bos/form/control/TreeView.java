// Stand-in for the platform's tree control: nodes the plug-in adds, the focused node, and node clicks passed to
// the listeners (the launcher's "node" action clicks one).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.host.HostLog;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();

    public TreeState getTreeState() {
        return treeState;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Adds a node under its parent; the host prints it. */
    public void addNode(String id, String parentId, String text) {
        HostLog.record("tree " + getKey() + " node " + id + " (" + text + ") under " + parentId);
    }

    public void treeNodeClick(String parentId, String nodeId) {
        Map<String, Object> node = new HashMap<>();
        node.put("id", nodeId);
        node.put("parentid", parentId);
        treeState.focusNode = node;
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    public static class TreeState {
        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }
}
