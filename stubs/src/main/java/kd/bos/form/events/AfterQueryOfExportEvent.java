// Stand-in for the platform's after-export-query event: the loaded rows, which a plug-in may reorder.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private DynamicObject[] queryValues;
    private boolean customOrder;

    public AfterQueryOfExportEvent(Object source, DynamicObject[] queryValues) {
        super(source);
        this.queryValues = queryValues;
    }

    public DynamicObject[] getQueryValues() {
        return queryValues;
    }

    public void setQueryValues(DynamicObject[] queryValues) {
        this.queryValues = queryValues;
    }

    public boolean isCustomOrder() {
        return customOrder;
    }

    public void setCustomOrder(boolean customOrder) {
        this.customOrder = customOrder;
    }
}
