// Stand-in for the platform's control: a keyed element of a form; clicks go to its registered listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** The user clicks the control; false when nothing listens. */
    public boolean click() {
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(new EventObject(this));
        }
        return !clickListeners.isEmpty();
    }
}
