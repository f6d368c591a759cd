// Stand-in for the platform's filter builder: the rows of a filter condition, each "field compare value" with the
// compare type given as a query operator (=, !=, >, >=, <, <=, like, in with comma-separated values), joined by and.
// A row whose field the entity does not have ("x", "entry.x", "ref.x") is invalid: left out when invalid rows are
// ignored, else the build fails.
package kd.bos.entity.filter;

import java.util.Arrays;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;
    private kd.bos.service.ITimeService timeService;
    private kd.bos.service.IUserService userService;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean ignoreInvalid) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreInvalid) {
        qFilter = null;
        for (FilterCondition.FilterRow row : condition.getFilterRow()) {
            if (entityType != null && !exists(entityType, row.getFieldName())) {
                if (ignoreInvalid) {
                    continue;
                }
                throw new kd.bos.exception.KDBizException(String.format("过滤条件的字段“%s”不存在。", row.getFieldName()));
            }
            String op = row.getCompareType() == null ? "=" : row.getCompareType().trim();
            Object value = "in".equalsIgnoreCase(op) ? Arrays.asList(row.getValue().split(",")) : row.getValue();
            QFilter f = new QFilter(row.getFieldName(), op, value);
            qFilter = qFilter == null ? f : qFilter.and(f);
        }
    }

    /** Whether the type has the field; "a.b" is b of a's entry rows or referenced entity. */
    private static boolean exists(DynamicObjectType type, String field) {
        int dot = field == null ? -1 : field.indexOf('.');
        IDataEntityProperty p = field == null ? null : type.getProperty(dot < 0 ? field : field.substring(0, dot));
        if (p == null || dot < 0) {
            return p != null;
        }
        IDataEntityType inner = p instanceof ICollectionProperty ? ((ICollectionProperty) p).getItemType()
            : p instanceof IComplexProperty ? ((IComplexProperty) p).getComplexType() : null;
        return inner instanceof DynamicObjectType && exists((DynamicObjectType) inner, field.substring(dot + 1));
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
