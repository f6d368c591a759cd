// Stand-in for the platform's filter builder: the rows of a filter condition, each "field compare value" with the
// compare type given as a query operator (=, !=, >, >=, <, <=, like, in with comma-separated values), joined by and.
package kd.bos.entity.filter;

import java.util.Arrays;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;
    private kd.bos.service.ITimeService timeService;
    private kd.bos.service.IUserService userService;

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

    public void setTimeService(kd.bos.service.ITimeService timeService) {
        this.timeService = timeService;
    }

    public void setUserService(kd.bos.service.IUserService userService) {
        this.userService = userService;
    }

    /** The condition as text: "field compare value" of each row, joined by " AND " (after buildFilter). */
    public String getFilterString() {
        StringBuilder sb = new StringBuilder();
        for (FilterCondition.FilterRow row : condition.getFilterRow()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(row.getFieldName()).append(' ').append(row.getCompareType() == null ? "=" : row.getCompareType().trim())
                .append(' ').append(row.getValue());
        }
        return sb.toString();
    }

    /** The filter of the rows, or null for a condition without rows. */
    public QFilter getQFilter() {
        return qFilter;
    }
}
