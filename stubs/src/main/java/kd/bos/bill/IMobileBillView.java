// Stand-in for the platform's mobile bill view.
package kd.bos.bill;

public interface IMobileBillView extends IBillView, kd.bos.form.IMobileView {
}
