// Stand-in for the platform's layout-grid cell of an old-style print template: "cellType" text (with "bindText") or
// field ("dataSource", "bindField"), and its digit division.
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class LayoutCell extends BaseContainer<LayoutCell> {
    public LayoutCell(JSONObject props) {
        super(props);
    }

    public String getCellType() {
        return props.getString("cellType") == null ? "text" : props.getString("cellType");
    }

    public LocaleString getBindText() {
        return getLocaleString("bindText");
    }

    public String getDataSource() {
        return props.getString("dataSource");
    }

    public String getBindField() {
        return props.getString("bindField");
    }

    public String getCustomField() {
        return props.getString("customField");
    }

    public boolean isDivideModel() {
        return props.getBooleanValue("divideModel");
    }

    public int getDivideCharNums() {
        return props.getIntValue("divideCharNums");
    }

    public boolean isShowDivideLine() {
        return props.getBooleanValue("showDivideLine");
    }
}
