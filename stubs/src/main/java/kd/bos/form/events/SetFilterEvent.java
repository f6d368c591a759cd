// Stand-in for the platform's list filter event: the filters the list will query with.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters;

    public SetFilterEvent(Object source, List<QFilter> qFilters) {
        super(source);
        this.qFilters = qFilters;
    }

    private final List<QFilter> customQFilters = new java.util.ArrayList<>();

    /** A filter the plug-in adds to the list's query. */
    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
