// Stand-in for the platform's mobile form view (a form whose metadata says "mobile": true).
package kd.bos.form;

public interface IMobileView extends IFormView {
}
