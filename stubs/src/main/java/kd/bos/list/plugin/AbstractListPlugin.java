// Stand-in for the platform's list plug-in base: the hooks the host's list calls while it opens, filters, loads
// its rows and opens a row's bill.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }
}
