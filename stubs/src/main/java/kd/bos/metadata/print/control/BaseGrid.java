// Stand-in for the platform's grid control of an old-style print template: its columns and rows (as its items) and
// merged blocks ("mergeBlocks": [{"left", "right", "top", "bottom"}]).
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class BaseGrid extends BaseContainer<BaseGrid> {

    public BaseGrid(JSONObject props) {
        super(withColumnsAndRows(props));
    }

    private static JSONObject withColumnsAndRows(JSONObject props) {
        if (props != null && !props.containsKey("items")) {
            boolean data = "DataGrid".equals(props.getString("type"));
            JSONArray items = new JSONArray();
            if (props.getJSONArray("columns") != null) {
                for (Object c : props.getJSONArray("columns")) {
                    JSONObject col = (JSONObject) c;
                    col.putIfAbsent("type", data ? "DataGridColumn" : "LayoutColumn");
                    items.add(col);
                }
            }
            if (props.getJSONArray("rows") != null) {
                for (Object r : props.getJSONArray("rows")) {
                    JSONObject row = (JSONObject) r;
                    row.putIfAbsent("type", data ? "DataGridRow" : "LayoutRow");
                    items.add(row);
                }
            }
            props.put("items", items);
        }
        return props;
    }

    public String getDataSource() {
        return props.getString("dataSource");
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Integer>> getMergeBlocks() {
        JSONArray blocks = props.getJSONArray("mergeBlocks");
        List<Map<String, Integer>> list = new ArrayList<>();
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                Map<String, Integer> block = new java.util.HashMap<>();
                for (Map.Entry<String, Object> e : blocks.getJSONObject(i).entrySet()) {
                    block.put(e.getKey(), ((Number) e.getValue()).intValue());
                }
                list.add(block);
            }
        }
        return list;
    }
}
