// Stand-in for the platform's event asking the tree list's plug-ins for the list filter of a tree node; a
// cancelled event drops the default filter of the node.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();
    private boolean cancel;

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter filter) {
        if (filter != null) {
            qFilters.add(filter);
        }
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
