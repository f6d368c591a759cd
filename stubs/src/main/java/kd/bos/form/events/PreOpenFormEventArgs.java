// Stand-in for the platform's event raised before a form opens.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    private final FormShowParameter parameter;

    public PreOpenFormEventArgs(Object source, FormShowParameter parameter) {
        super(source);
        this.parameter = parameter;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }
}
