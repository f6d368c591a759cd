// Stand-in for the platform's event for each list row before it is sent to the client: the row, replaceable.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private DynamicObject rowData;

    public PackageDataEvent(Object source, DynamicObject rowData) {
        super(source);
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public void setRowData(DynamicObject rowData) {
        this.rowData = rowData;
    }
}
