// Stand-in for the platform's organisation field editor: its lookup listeners and the org view type it offers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.HostLog;
import kd.bos.list.ListShowParameter;

public class OrgEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private String orgFunc;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setViewTypeCache(String viewTypeId) {
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    /** The user opens the lookup list: the listeners may filter it; the list's filter is recorded. */
    public FormShowParameter f7() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_org");
        for (BeforeF7SelectListener l : new ArrayList<>(listeners)) {
            l.beforeF7Select(new BeforeF7SelectEvent(this, p));
        }
        HostLog.record("lookup " + getKey() + " filter " + p.getListFilterParameter().getFilter());
        return p;
    }
}
