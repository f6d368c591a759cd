// Stand-in for the platform's form service interface (kd.bos.host.HostFormService).
package kd.bos.mservice.form;

public interface FormService {

    /** The app a form belongs to. */
    String getAppId(String formId);
}
