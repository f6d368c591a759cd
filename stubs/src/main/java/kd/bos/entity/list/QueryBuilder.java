// Stand-in for the platform's list query builder: the entity, selected fields, filters and order of a query.
package kd.bos.entity.list;

import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private String entityName;
    private Object entityType;
    private String selectFields;
    private QFilter[] filters = new QFilter[0];
    private String orderBys;

    public QueryBuilder() {
    }

    public QueryBuilder(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The entity: the type set by setEntityType, else the name given to the constructor. Callers read it as
     * either (the platform's list exporters take the name, the print data provider the query entity type).
     */
    @SuppressWarnings("unchecked")
    public <T> T getEntityType() {
        return (T) (entityType != null ? entityType : entityName);
    }

    public void setEntityType(kd.bos.entity.MainEntityType entityType) {
        this.entityType = entityType;
        this.entityName = entityType == null ? entityName : entityType.getName();
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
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
