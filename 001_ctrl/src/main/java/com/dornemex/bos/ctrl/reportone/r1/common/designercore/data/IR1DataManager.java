package com.dornemex.bos.ctrl.reportone.r1.common.designercore.data;

/**
 * The old engine's data manager: the data sets a report model reads, by name.
 */
public interface IR1DataManager extends kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager {
	DataExtend[] getDataExtends();

	DataExtend getDataExtend(String name);

	void addData(DataExtend ext, Object realData);

	boolean isSupportReportParams();
}
