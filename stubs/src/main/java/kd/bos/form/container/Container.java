// Stand-in for the platform's container control: controls the plug-in adds at run time are recorded.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.host.HostLog;

public class Container extends Control {

    public void addControls(List<Map<String, Object>> items) {
        for (Map<String, Object> item : items) {
            HostLog.record("control " + item.get("key") + " added to " + getKey());
        }
    }
}
