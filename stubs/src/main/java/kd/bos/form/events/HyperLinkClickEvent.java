// Stand-in for the platform's hyperlink click: the control clicked (a bill list) and the field.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String fieldName;

    public HyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
