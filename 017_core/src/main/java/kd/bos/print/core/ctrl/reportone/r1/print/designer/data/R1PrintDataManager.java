package kd.bos.print.core.ctrl.reportone.r1.print.designer.data;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager;

/**
 * The data manager of a print report model; the runtime model hooks the data provider itself.
 */
public class R1PrintDataManager extends com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.AbstractR1DataManager
        implements IR1DataManager {

    /**
     * A print template has no report parameters.
     */
    @Override
    public boolean isSupportReportParams() {
        return false;
    }
}
