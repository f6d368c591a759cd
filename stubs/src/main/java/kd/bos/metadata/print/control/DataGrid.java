// Stand-in for the platform's data grid of an old-style print template: a grid over a data set ("dataSource") whose
// rows are "normal" (title), "detail" (one per data row) or "stat" (statistics at the end), "titleEveryPage".
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

public class DataGrid extends BaseGrid {
    public DataGrid(JSONObject props) {
        super(props);
    }

    public boolean isTitleRowEveryPage() {
        return props.getBooleanValue("titleEveryPage");
    }
}
