// Stand-in for the platform's search box Enter event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class SearchEnterEvent extends EventObject {
    private final String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
