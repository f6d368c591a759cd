// The host's view of a bill form showing a stored row (the platform's bill view); one whose metadata says
// "mobile": true is a mobile bill view.
package kd.bos.host;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;

public class HostBillView extends HostView implements IBillView {

    protected HostBillView(FormShowParameter parameter, HostView parent) {
        super(parameter, parent);
    }

    static boolean isBillView(FormShowParameter parameter) {
        return parameter instanceof BillShowParameter && "bill".equals(Meta.kind(parameter.getFormId()));
    }
}
