// Stand-in for the platform's filter parameter: the filters and order of a list's query.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {
    private final List<QFilter> qFilters;
    private String orderBy;

    public FilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = new ArrayList<>(qFilters);
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
