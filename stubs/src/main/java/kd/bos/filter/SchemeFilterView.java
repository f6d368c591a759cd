// Stand-in for the platform's scheme filter view.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class SchemeFilterView {
    private final List<FilterColumn> filterColumns = new ArrayList<>();

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
