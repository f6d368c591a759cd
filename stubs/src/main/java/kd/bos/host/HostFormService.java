// The host's form service: a form's app is its entity row's app (bos_entityobject), else the app its metadata names.
package kd.bos.host;

import kd.bos.mservice.form.FormService;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class HostFormService implements FormService {

    public String getAppId(String formId) {
        return BizAppServiceHelp.getAppIdByFormNum(formId);
    }
}
