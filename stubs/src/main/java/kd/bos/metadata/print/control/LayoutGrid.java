// Stand-in for the platform's layout grid of an old-style print template.
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

public class LayoutGrid extends BaseGrid {
    public LayoutGrid(JSONObject props) {
        super(props);
    }
}
