// Stand-in for the platform's form view class; every host view is one.
package kd.bos.mvc.form;

public interface FormView extends kd.bos.form.IFormView {
}
