// Stand-in for the platform's bill plug-in base: a form plug-in whose data can be loaded from a stored row.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
