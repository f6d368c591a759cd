// Stand-in for the platform's search box: Enter goes to its registered listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The user types the text and presses Enter; false when nothing listens. */
    public boolean enter(String text) {
        for (SearchEnterListener l : new ArrayList<>(listeners)) {
            l.search(new SearchEnterEvent(this, text));
        }
        return !listeners.isEmpty();
    }
}
