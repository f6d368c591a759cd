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
        return billList().getListModel();
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> cls) {
        if (cls == IFormController.class) {
            return (T) (IFormController) () -> {
                // the host's views hold their listeners already
            };
        } else if (cls == FormViewPluginProxy.class) {
            return (T) proxy;
        }
        return super.getService(cls);
    }
}
