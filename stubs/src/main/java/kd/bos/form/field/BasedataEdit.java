// Stand-in for the platform's base-data field editor: its field, the display template (e.g. "number-name") and its
// lookup listeners; the lookup list is the field's referenced entity, and its filter and parameters are recorded.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.HostLog;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private String displayProp;
    private kd.bos.orm.query.QFilter qFilter;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The user opens the lookup list of the field. */
    public ListShowParameter f7() {
        IDataEntityProperty p = getView().getModel().getProperty(getKey());
        // a mobile form's lookup opens a mobile list
        com.alibaba.fastjson.JSONObject meta = kd.bos.host.Meta.get(getView().getFormShowParameter().getFormId());
        ListShowParameter lp = meta != null && meta.getBooleanValue("mobile") ? new kd.bos.list.MobileListShowParameter() : new ListShowParameter();
        lp.setFormId(p instanceof DynamicComplexProperty ? ((DynamicComplexProperty) p).getRefEntity() : getKey());
        lp.setCustomParam("isLookUp", true);
        // the lookup lists the referenced entity's rows
        lp.setBillFormId(lp.getFormId());
        if (qFilter != null) {
            lp.getListFilterParameter().getQFilters().add(qFilter);
        }
        for (BeforeF7SelectListener l : new ArrayList<>(listeners)) {
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, lp);
            l.beforeF7Select(e);
            lp.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
            if (e.isCancel()) {
                HostLog.record("lookup " + getKey() + " cancelled");
                return lp;
            }
        }
        HostLog.record("lookup " + getKey() + " on " + lp.getFormId() + " filter " + lp.getListFilterParameter().getQFilters()
            + " " + lp.getCustomParams());
        return lp;
    }

    /** The filter the lookup list always applies. */
    public void setQFilter(kd.bos.orm.query.QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public kd.bos.orm.query.QFilter getQFilter() {
        return qFilter;
    }

    public String getFieldKey() {
        return getKey();
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }
}
