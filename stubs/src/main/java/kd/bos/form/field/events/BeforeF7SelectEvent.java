// Stand-in for the platform's event raised before a lookup (F7) list opens for a field.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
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
