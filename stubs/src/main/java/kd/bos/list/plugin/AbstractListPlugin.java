// Stand-in for the platform's list plug-in base: the hooks the host's list calls while it opens, filters, loads
// its rows, runs operations and opens a row's bill.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;

/**
 * Every list hook has an empty body, so a subclass overrides only the events it handles; nothing
 * runs by default and calling super does nothing.
 */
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

    public void beforePackageData(BeforePackageDataEvent e) {
    }

    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}
