// Stand-in for the platform's show-form helper.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** The app a shown form belongs to. */
    public static String getBizAppId(FormShowParameter parameter) {
        return parameter.getServiceAppId();
    }

    public static ListShowParameter createShowListForm(String formId, boolean isLookUp) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setCustomParam("isLookUp", isLookUp);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }
}
