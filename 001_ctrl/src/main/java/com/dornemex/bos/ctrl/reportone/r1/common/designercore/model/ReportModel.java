/*
 * Holds one template as read for the old engine: its page, this module's data manager, and extra
 * properties by key.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.model;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.IR1DataManager;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.model.designer.IR1Page;

/**
 * An old-style template as the old engine runs it: one designed page and the data sets it reads.
 */
public class ReportModel {
	private IR1Page page;
	private IR1DataManager dataManager;
	private final Map<String, Object> extendProperties = new HashMap<>();

	public ReportModel(kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager dataManager) {
		// The constructor takes the framework's type but casts it to this module's data manager.
		// Any manager that is not one fails here with a ClassCastException.
		this.dataManager = (IR1DataManager) dataManager;
	}

	public IR1Page getPage() {
		return page;
	}

	public void setPage(IR1Page page) {
		this.page = page;
	}

	public IR1DataManager getDataManager() {
		return dataManager;
	}

	public Object getExtendProperty(String key) {
		return extendProperties.get(key);
	}

	public void setExtendProperty(String key, Object value) {
		extendProperties.put(key, value);
	}
}
