// Stand-in for the platform's event before a field's edited value posts back: the field's editor (source), its key
// and the value the client sends (for an attachment field, the list of {url, name, ...}).
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeFieldPostBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final Object value;

    public BeforeFieldPostBackEvent(Object source, String key, Object value) {
        super(source);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
