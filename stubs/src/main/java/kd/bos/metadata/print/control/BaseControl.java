// Stand-in for the platform's control of an old-style print template, read from the template's JSON (the "data" of
// its form-metadata row): {"type": "Text", "id": ..., "x": ..., "y": ..., "width": ..., "height": ... (0.1 mm),
// style keys "fontName", "fontSize", "bold", "italic", "underline", "foreColor", "backColor", "horizontalAlign",
// "verticalAlign", "border", and the keys of its kind}. Containers hold "items"; a grid "columns", "rows" and a row
// "cells".
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class BaseControl<T> {
    protected final JSONObject props;

    public BaseControl(JSONObject props) {
        this.props = props == null ? new JSONObject() : props;
    }

    /** The control a JSON object describes, by its "type". */
    public static BaseControl<?> of(JSONObject json) {
        String type = json.getString("type");
        if (type == null) {
            return new BaseControl<>(json);
        }
        switch (type) {
            case "PrintFormAp":
                return new kd.bos.metadata.form.PrintFormAp(json);
            case "Text":
                return new Text(json);
            case "Picture":
                return new Picture(json);
            case "DataGrid":
                return new DataGrid(json);
            case "DataGridColumn":
            case "LayoutColumn":
                return new LayoutColumn(json);
            case "DataGridRow":
            case "LayoutRow":
                return new LayoutRow(json);
            case "DataCell":
                return new DataCell(json);
            case "LayoutGrid":
                return new LayoutGrid(json);
            case "LayoutCell":
                return new LayoutCell(json);
            case "Footer":
            case "Header":
                return new Footer(json);
            default:
                return new BaseControl<>(json);
        }
    }

    static List<BaseControl<?>> list(JSONArray array) {
        List<BaseControl<?>> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(of(array.getJSONObject(i)));
            }
        }
        return list;
    }

    public String getType() {
        return props.getString("type");
    }

    public String getId() {
        return props.getString("id");
    }

    public String getKey() {
        return props.getString("key") == null ? getId() : props.getString("key");
    }

    public Object getX() {
        return props.getIntValue("x");
    }

    public Object getY() {
        return props.getIntValue("y");
    }

    public Object getWidth() {
        return props.getIntValue("width");
    }

    public Object getHeight() {
        return props.getIntValue("height");
    }

    public boolean isHidden() {
        return props.getBooleanValue("hidden");
    }

    public String getString(String key) {
        return props.getString(key);
    }

    public boolean getBoolean(String key) {
        return props.getBooleanValue(key);
    }

    /** A text of the template, one for every locale or a plain one. */
    protected LocaleString getLocaleString(String key) {
        Object v = props.get(key);
        if (v instanceof JSONObject) {
            LocaleString text = new LocaleString();
            for (String locale : ((JSONObject) v).keySet()) {
                text.put(locale, ((JSONObject) v).getString(locale));
            }
            return text;
        }
        return v == null ? null : new LocaleString(v.toString());
    }

    /** The controls this one holds, with their own nested controls, flattened. */
    public List<BaseControl<?>> getAllChildren() {
        return new ArrayList<>();
    }
}
