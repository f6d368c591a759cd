// Stand-in for the platform's data-grid cell of an old-style print template: "cellType" text ("bindText"), field
// ("bindField" of the grid's data set), custom, combination or stat ("statType" sum/avg/max/min/count).
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class DataCell extends BaseContainer<DataCell> {
    public DataCell(JSONObject props) {
        super(props);
    }

    public String getCellType() {
        return props.getString("cellType") == null ? "text" : props.getString("cellType");
    }

    public LocaleString getBindText() {
        return getLocaleString("bindText");
    }

    public String getBindField() {
        return props.getString("bindField");
    }

    public String getCustomField() {
        return props.getString("customField");
    }

    public String getCombineField() {
        return props.getString("combineField");
    }

    public String getStatType() {
        return props.getString("statType");
    }

    public String getStatRange() {
        return props.getString("statRange");
    }
}
