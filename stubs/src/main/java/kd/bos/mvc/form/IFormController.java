// Stand-in for the platform's form controller service (it registers a page's listeners).
package kd.bos.mvc.form;

public interface IFormController {

    void registerListener();
}
