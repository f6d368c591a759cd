// Stand-in for the platform's tree node click event: the clicked node and its parent.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String parentNodeId;
    private final String nodeId;

    public TreeNodeEvent(Object source, String parentNodeId, String nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
