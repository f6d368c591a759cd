// Stand-in for the platform's event raised before a list opens a row's bill.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowBillFormEvent extends EventObject {
    private final FormShowParameter parameter;

    public BeforeShowBillFormEvent(Object source, FormShowParameter parameter) {
        super(source);
        this.parameter = parameter;
    }

    public FormShowParameter getParameter() {
        return parameter;
    }
}
