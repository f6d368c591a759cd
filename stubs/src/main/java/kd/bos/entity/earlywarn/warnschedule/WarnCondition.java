// Stand-in for the platform's warning condition of a schedule: the filter over the data source, and the values of
// the warning object's custom condition form as JSON.
package kd.bos.entity.earlywarn.warnschedule;

import kd.bos.entity.filter.FilterCondition;

public class WarnCondition {
    private FilterCondition filterCondition = new FilterCondition();
    private String customCondition;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getCustomCondition() {
        return customCondition;
    }

    public void setCustomCondition(String customCondition) {
        this.customCondition = customCondition;
    }
}
