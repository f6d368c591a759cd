// Stand-in for the platform's bill plug-in base: a form plug-in whose data can be loaded from a stored row.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {

    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
    }

    public void afterCopyData(java.util.EventObject e) {
    }

    public void beforeImportData(kd.bos.entity.datamodel.events.BeforeImportDataEventArgs e) {
    }

    public void beforeFieldPostBack(kd.bos.form.events.BeforeFieldPostBackEvent e) {
    }
}
