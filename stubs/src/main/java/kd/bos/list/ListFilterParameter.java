// Stand-in for the platform's list filter parameter: the filters a list is opened with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public ListFilterParameter() {
    }

    /** The filters, and one filter more (may be null). */
    public ListFilterParameter(List<QFilter> qFilters, QFilter filter) {
        setQFilters(qFilters);
        this.filter = filter;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }
}
