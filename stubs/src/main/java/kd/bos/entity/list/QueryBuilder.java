// Stand-in for the platform's list query builder: the entity, filters and order of a query.
package kd.bos.entity.list;

import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private final String entityName;
    private QFilter[] filters = new QFilter[0];
    private String orderBys;

    public QueryBuilder(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityType() {
        return entityName;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }
}
