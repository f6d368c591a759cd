// Stand-in for the platform's filter builder: the rows of a filter condition, each "field compare value" with the
// compare type given as a query operator (=, !=, >, >=, <, <=, like, in with comma-separated values), joined by and.
package kd.bos.entity.filter;

import java.util.Arrays;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalid) {
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreInvalid) {
        qFilter = null;
        for (FilterCondition.FilterRow row : condition.getFilterRow()) {
            String op = row.getCompareType() == null ? "=" : row.getCompareType().trim();
            Object value = "in".equalsIgnoreCase(op) ? Arrays.asList(row.getValue().split(",")) : row.getValue();
            QFilter f = new QFilter(row.getFieldName(), op, value);
            qFilter = qFilter == null ? f : qFilter.and(f);
        }
    }

    /** The filter of the rows, or null for a condition without rows. */
    public QFilter getQFilter() {
        return qFilter;
    }
}
