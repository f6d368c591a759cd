// Stand-in for the platform's base-data show parameter: a form shown for one stored row (its primary key).
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
        setCustomParam("pkId", pkId);
    }
}
