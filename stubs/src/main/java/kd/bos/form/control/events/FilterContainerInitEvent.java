// Stand-in for the platform's filter-container init event; it keeps the scheme view in a private field.
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.filter.SchemeFilterView;

public class FilterContainerInitEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private SchemeFilterView schemeFilterView;

    public FilterContainerInitEvent(Object source, SchemeFilterView schemeFilterView) {
        super(source);
        this.schemeFilterView = schemeFilterView;
    }

    @Override
    public String toString() {
        return String.valueOf(schemeFilterView.getFilterColumns());
    }
}
