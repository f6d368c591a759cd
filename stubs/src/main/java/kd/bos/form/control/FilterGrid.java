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
}
