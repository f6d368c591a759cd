/*
 * Carries the data source and the loaded row sets to afterLoadData plugins; the setters let a
 * plugin replace either object on the event.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;

public class AfterLoadDataEvent implements Serializable {

	private PrtDataSource dataSource;

	/**
	 * Kept as the list passed in, not a copy.
	 */
	private List<DataRowSet> dataRowSets;

	public AfterLoadDataEvent(PrtDataSource dataSource, List<DataRowSet> dataRowSets) {
		this.dataSource = dataSource;
		this.dataRowSets = dataRowSets;
	}

	public PrtDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(PrtDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public List<DataRowSet> getDataRowSets() {
		return dataRowSets;
	}

	public void setDataRowSets(List<DataRowSet> dataRowSets) {
		this.dataRowSets = dataRowSets;
	}
}
