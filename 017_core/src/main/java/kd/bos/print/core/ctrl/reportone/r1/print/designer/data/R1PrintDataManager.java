package kd.bos.print.core.ctrl.reportone.r1.print.designer.data;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager;

/**
 * The data manager of a print report model; the runtime model hooks the data provider itself.
 */
public class R1PrintDataManager implements IR1DataManager {
}
