// Stand-in for the platform's toolbar: item clicks go to its registered listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The user clicks an item; false when nothing listens. */
    public boolean itemClick(String itemKey) {
        for (ItemClickListener l : new ArrayList<>(listeners)) {
            l.itemClick(new ItemClickEvent(this, itemKey));
        }
        return !listeners.isEmpty();
    }
}
