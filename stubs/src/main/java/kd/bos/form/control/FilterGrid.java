// Stand-in for the platform's filter grid: the condition it shows over an entity's fields; what it is given is
// recorded.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.host.HostLog;

public class FilterGrid extends Control {
    private String entityNumber;
    private FilterCondition condition = new FilterCondition();

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setFilterCondition(FilterCondition condition) {
        this.condition = condition == null ? new FilterCondition() : condition;
        HostLog.record("filter grid " + getKey() + " on " + entityNumber + ": " + this.condition);
    }

    public FilterCondition getFilterCondition() {
        return condition;
    }

    private java.util.List<java.util.Map<String, Object>> filterColumns = new java.util.ArrayList<>();

    /** The fields the user may filter on (fieldName, caption...). */
    public void setFilterColumns(java.util.List<java.util.Map<String, Object>> columns) {
        this.filterColumns = columns;
        HostLog.record("filter grid " + getKey() + " columns " + columns.size());
    }

    public java.util.List<java.util.Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    /** Shows a condition (as setFilterCondition). */
    public void SetValue(FilterCondition condition) {
        setFilterCondition(condition);
    }

    /** What the user has entered: the condition shown. */
    public FilterGridState getFilterGridState() {
        return new FilterGridState();
    }

    public class FilterGridState {
        public FilterCondition getFilterCondition() {
            return condition;
        }
    }
}
