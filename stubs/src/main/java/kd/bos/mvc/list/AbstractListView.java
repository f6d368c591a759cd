// Stand-in for the platform's list view base: a host view of a list form, with its list model and plug-in proxy.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.host.HostView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.form.IFormController;

public abstract class AbstractListView extends HostView implements IListView {
    private final ListViewPluginProxy proxy = new ListViewPluginProxy();

    protected AbstractListView(FormShowParameter parameter, HostView parent) {
        super(parameter, parent);
    }

    private BillList billList() {
        return getControl("billlistap");
    }

    public String getEntityTypeId() {
        return billList().getEntityId();
    }

    public String getBillFormId() {
        return billList().getEntityId();
    }

    public IListModel getListModel() {
        return new ListModel(billList());
    }

    /** The grid's state: the page shown and the rows per page. */
    public kd.bos.form.control.AbstractGrid.GridState getGridState() {
        return gridState;
    }

    private final kd.bos.form.control.AbstractGrid.GridState gridState = new kd.bos.form.control.AbstractGrid.GridState();

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> cls) {
        if (cls == IFormController.class) {
            return (T) new ListController(billList());
        } else if (cls == FormViewPluginProxy.class) {
            return (T) proxy;
        }
        return super.getService(cls);
    }
}
