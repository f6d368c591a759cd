// Stand-in for the platform's base-data plug-in base: a bill plug-in of a base-data (or setting) form.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
