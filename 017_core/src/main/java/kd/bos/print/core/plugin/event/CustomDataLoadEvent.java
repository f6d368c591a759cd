/*
 * Event passed to loadCustomData: plugins add DataRowSet objects to the list from
 * getCustomDataRows for the given custom data source.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;

/**
 * 自定数据加载
 */
public class CustomDataLoadEvent implements Serializable {

	private List<DataRowSet> customDataRows;

	private CustomDataSource dataSource;

	public CustomDataLoadEvent(CustomDataSource dataSource) {
		this.dataSource = dataSource;
		// Starts empty and has no setter, so plugins must add to the returned list, which is this
		// same object.
		this.customDataRows = new ArrayList<>();
	}

	public List<DataRowSet> getCustomDataRows() {
		return customDataRows;
	}

	public CustomDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(CustomDataSource dataSource) {
		this.dataSource = dataSource;
	}
}
