// Stand-in for the platform's grid row of an old-style print template: its height, kind ("rowType": normal, detail,
// stat) and its cells ("cells").
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class LayoutRow extends BaseContainer<LayoutRow> {
    public LayoutRow(JSONObject props) {
        super(withCells(props));
    }

    private static JSONObject withCells(JSONObject props) {
        if (props != null && props.containsKey("cells") && !props.containsKey("items")) {
            JSONArray cells = props.getJSONArray("cells");
            for (Object c : cells) {
                ((JSONObject) c).putIfAbsent("type", "DataGridRow".equals(props.getString("type")) ? "DataCell" : "LayoutCell");
            }
            props.put("items", cells);
        }
        return props;
    }

    public boolean isAutoAdjustHeight() {
        return props.getBooleanValue("autoAdjustHeight");
    }

    public String getRowType() {
        return props.getString("rowType") == null ? "normal" : props.getString("rowType");
    }
}
