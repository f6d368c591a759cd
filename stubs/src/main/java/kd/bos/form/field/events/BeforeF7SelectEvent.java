// Stand-in for the platform's event raised before a lookup (F7) list opens for a field.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;
    private boolean cancel;
    private final java.util.List<kd.bos.orm.query.QFilter> customQFilters = new java.util.ArrayList<>();

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    /** A cancelled lookup does not open. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    /** A filter the lookup list adds to its own. */
    public void addCustomQFilter(kd.bos.orm.query.QFilter filter) {
        customQFilters.add(filter);
    }

    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The field of the editor that raised the lookup. */
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        kd.bos.form.control.Control c = (kd.bos.form.control.Control) getSource();
        return c.getView().getModel().getProperty(c.getKey());
    }
}
