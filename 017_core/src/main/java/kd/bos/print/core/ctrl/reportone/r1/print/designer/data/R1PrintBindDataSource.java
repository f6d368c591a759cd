package kd.bos.print.core.ctrl.reportone.r1.print.designer.data;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;

/**
 * The data source a designed print element is bound to.
 */
public class R1PrintBindDataSource implements IBind.IBindDataSource {
    private String ds;

    @Override
    public String getDs() {
        return ds;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }
}
