// Stand-in for the platform's common date filter column with its preset ranges.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonDateFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems = new ArrayList<>();

    public CommonDateFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
