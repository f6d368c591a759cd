// Stand-in for the platform's grid column of an old-style print template: its width.
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

public class LayoutColumn extends BaseControl<LayoutColumn> {
    public LayoutColumn(JSONObject props) {
        super(props);
    }
}
