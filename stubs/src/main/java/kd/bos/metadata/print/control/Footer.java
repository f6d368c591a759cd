// Stand-in for the platform's footer (or header) band of an old-style print template: its height and its controls.
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

public class Footer extends BaseContainer<Footer> {
    public Footer(JSONObject props) {
        super(props);
    }
}
