/*
 * Event passed to beforeLoadData, holding the data source, the row sets and a cancel flag that
 * plugins set.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;

public class BeforeLoadDataEvent implements Serializable {

	private PrtDataSource dataSource;

	/**
	 * Starts false; any plugin can set it, and a later plugin in the same loop can clear it again,
	 * because the proxy passes one event to all of them.
	 */
	private boolean cancleLoadData;

	private List<DataRowSet> dataRowSets;

	public BeforeLoadDataEvent(PrtDataSource dataSource, List<DataRowSet> dataRowSets) {
		this.dataSource = dataSource;
		this.dataRowSets = dataRowSets;
	}

	public PrtDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(PrtDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public boolean isCancleLoadData() {
		return cancleLoadData;
	}

	public void setCancleLoadData(boolean cancle) {
		this.cancleLoadData = cancle;
	}

	public List<DataRowSet> getDataRowSets() {
		return dataRowSets;
	}

	public void setDataRowSets(List<DataRowSet> dataRowSets) {
		this.dataRowSets = dataRowSets;
	}
}
