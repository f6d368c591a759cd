// Stand-in for the platform's text control of an old-style print template: a fixed text or formula ("bindText"), or
// a field ("dataSource", "bindField"), and its format ("textFormat" Number/Amount/Date, "format", "precision").
package kd.bos.metadata.print.control;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class Text extends BaseControl<Text> {
    public Text(JSONObject props) {
        super(props);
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

    public String getTextFormat() {
        return props.getString("textFormat");
    }

    public String getFormat() {
        return props.getString("format");
    }

    public int getPrecision() {
        return props.containsKey("precision") ? props.getIntValue("precision") : -1;
    }

    public boolean isWrap() {
        return props.getBooleanValue("wrap");
    }
}
