package kd.bos.print.api.metedata.control.grid.datagrid;

import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;

/**
 * A cell of a data grid; a statistic cell sums (or counts, averages...) its column: statType.
 */
public class DataGridCell extends LayoutGridCell {

    private String statType;

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }
}
