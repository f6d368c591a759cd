// Stand-in for the platform's metadata of an old-style print template: a bos_formmeta row of model type
// "PrintModel" (number, name, app and the developer it belongs to) and the template itself, the JSON its "data"
// column holds: {"paper": {PrintFormAp}, "dataSources": [{"key", "dsType", "main", "parent", "parentField",
// "field", "filter"}], "items": [controls]}.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.print.control.BaseControl;

public class PrintMetadata extends kd.bos.metadata.AbstractMetadata {
    private final String key;
    private final LocaleString name;
    private final String isv;
    private final String bizappId;
    private final JSONObject data;
    private final PrintFormAp rootAp;
    private final List<BaseControl<?>> rootItems = new ArrayList<>();

    public PrintMetadata(DynamicObject row) {
        super(row.getString("id"), row.getString("bizappid"));
        this.key = row.getString("number");
        this.name = row.getLocaleString("name");
        this.isv = row.getString("isv");
        this.bizappId = row.getString("bizappid");
        String text = row.containsProperty("data") ? row.getString("data") : null;
        this.data = text == null || text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
        JSONObject paper = data.getJSONObject("paper") == null ? new JSONObject() : data.getJSONObject("paper");
        paper.putIfAbsent("type", "PrintFormAp");
        paper.putIfAbsent("id", row.getString("id"));
        this.rootAp = new PrintFormAp(paper);
        JSONArray items = data.getJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                rootItems.add(BaseControl.of(items.getJSONObject(i)));
            }
        }
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getIsv() {
        return isv == null ? "" : isv;
    }

    @Override
    public String getBizappId() {
        return bizappId;
    }

    /** The template's JSON, as its row keeps it. */
    public String getData() {
        return data.toJSONString();
    }

    public PrintFormAp getRootAp() {
        return rootAp;
    }

    /** The controls placed on the page. */
    public List<BaseControl<?>> getRootItems() {
        return rootItems;
    }

    /** Every control of the template: the page first, then each control followed by those it holds. */
    public List<BaseControl<?>> getItems() {
        List<BaseControl<?>> all = new ArrayList<>();
        all.add(rootAp);
        for (BaseControl<?> c : rootItems) {
            all.add(c);
            all.addAll(c.getAllChildren());
        }
        return all;
    }

    /** The template's data sets as declared. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getDataSources() {
        List<Map<String, Object>> list = new ArrayList<>();
        JSONArray ds = data.getJSONArray("dataSources");
        if (ds != null) {
            for (int i = 0; i < ds.size(); i++) {
                list.add(ds.getJSONObject(i));
            }
        }
        return list;
    }

    /** Row types of data the template defines itself (none here); a new map the caller may add to. */
    public Map<String, DynamicObjectType> getDynamicObjectTypes() {
        return new HashMap<>();
    }
}
