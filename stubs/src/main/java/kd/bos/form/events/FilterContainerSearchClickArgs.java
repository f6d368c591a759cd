// Stand-in for the platform's event of a search in a list's filter container.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public FilterContainerSearchClickArgs(Object source) {
        super(source);
    }
}
