// Stand-in for the platform's filter-container init arguments.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

public class FilterContainerInitArgs {
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    @Override
    public String toString() {
        return "scheme columns " + filterContainerInitEvent;
    }
}
