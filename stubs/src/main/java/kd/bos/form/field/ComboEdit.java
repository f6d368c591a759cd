// Stand-in for the platform's combo field editor: the items the plug-in gives it are kept and recorded.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class ComboEdit extends Control {
    private List<ComboItem> items = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        HostLog.record("combo " + getKey() + " items " + this.items.stream()
            .map(i -> i.getValue() + ":" + (i.getCaption() == null ? "" : i.getCaption().getLocaleValue()))
            .collect(Collectors.joining(", ")));
    }

    /** Sets the combo's value to an item the client stores (one not listed is added). */
    public void selectedStore(ComboItem item) {
        if (items.stream().noneMatch(i -> i.getValue().equals(item.getValue()))) {
            items.add(item);
        }
        getView().getModel().setValue(getKey(), item.getValue());
    }

    public List<ComboItem> getComboItems() {
        return items;
    }
}
