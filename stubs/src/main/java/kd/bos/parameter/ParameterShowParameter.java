// Stand-in for the platform's parameter form show parameter: the form opens with the stored system parameter of
// its cloud, app, org view, org and account book (custom parameters paramcloudid, paramappid, viewtype, orgid,
// acctbookid).
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

public class ParameterShowParameter extends FormShowParameter {
    private boolean hasRight;

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
