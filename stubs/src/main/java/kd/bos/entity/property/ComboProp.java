// Stand-in for the platform's combo field: a stored value out of a list of items, each with its caption.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String alias) {
        super(name, String.class, alias, "");
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption of the item with a stored value, or null. */
    public String getItemByName(String value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(value)) {
                return item.getName().toString();
            }
        }
        return null;
    }
}
