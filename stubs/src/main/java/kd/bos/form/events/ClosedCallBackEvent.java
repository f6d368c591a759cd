// Stand-in for the platform's event that tells a parent its child form closed, with the data the child returned.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
