// Stand-in for the platform's container control: controls the plug-in adds at run time are recorded.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class Container extends Control {
    private final java.util.List<Control> items = new java.util.ArrayList<>();

    /** The controls inside, in their order. */
    public java.util.List<Control> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> items) {
        for (Map<String, Object> item : items) {
            HostLog.record("control " + item.get("key") + " added to " + getKey());
        }
    }
}
