// Stand-in for the platform's root of an old-style print template: the paper ("width", "height", the margins,
// "orientation", "paperName", in 0.1 mm), the template's plug-ins ("plugins": [{"className", "type", "enabled"}]),
// its number format ("inteFormat") and its kind ("templateType": "list" for a template of a list's rows).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.Plugin;
import kd.bos.metadata.print.control.BaseControl;

public class PrintFormAp extends BaseControl<PrintFormAp> {

    public PrintFormAp(JSONObject props) {
        super(props);
    }

    public List<Plugin> getPlugins() {
        List<Plugin> plugins = new ArrayList<>();
        JSONArray array = props.getJSONArray("plugins");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject p = array.getJSONObject(i);
                plugins.add(new Plugin(p.getString("className"), p.getString("type"),
                    !p.containsKey("enabled") || p.getBooleanValue("enabled")));
            }
        }
        return plugins;
    }

    public String getInteFormat() {
        return props.getString("inteFormat");
    }

    public String getTemplateType() {
        return props.getString("templateType");
    }

    @Override
    public Object getWidth() {
        return props.containsKey("width") ? props.getIntValue("width") : 2100;
    }

    @Override
    public Object getHeight() {
        return props.containsKey("height") ? props.getIntValue("height") : 2970;
    }

    public Object getMarginLeft() {
        return props.getIntValue("marginLeft");
    }

    public Object getMarginRight() {
        return props.getIntValue("marginRight");
    }

    public Object getMarginTop() {
        return props.getIntValue("marginTop");
    }

    public Object getMarginBottom() {
        return props.getIntValue("marginBottom");
    }

    public String getOrientation() {
        return props.getString("orientation");
    }

    public String getPaperName() {
        return props.getString("paperName");
    }
}
