// Stand-in for the platform's list hyperlink click: the field clicked; a plug-in may cancel the default open.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private boolean cancel;

    public HyperLinkClickArgs(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The click; in a bill list, with the row clicked. */
    public HyperLinkClickEvent getHyperLinkClickEvent() {
        if (getSource() instanceof kd.bos.list.BillList) {
            return new BillListHyperLinkClickEvent(getSource(), fieldName, ((kd.bos.list.BillList) getSource()).getCurrentSelectedRowInfo());
        }
        return new HyperLinkClickEvent(getSource(), fieldName);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
