// Stand-in for the platform's bill view: a form showing one stored row of an entity.
package kd.bos.bill;

public interface IBillView extends kd.bos.form.IFormView {
}
