// Stand-in for the platform's picture control of an old-style print template: an image by URL ("bindText") or from a
// field, and how it fills its box ("scaleType").
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

public class Picture extends Text {
    public Picture(JSONObject props) {
        super(props);
    }

    public String getScaleType() {
        return props.getString("scaleType");
    }
}
