// Stand-in for the platform's row serializer: rows to JSON and back through their type, references and entries
// included.
package kd.bos.servicehelper.util;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializeUtil {

    public static String serialize(Object[] rows, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object row : rows) {
            array.add(toJson((DynamicObject) row));
        }
        return array.toJSONString();
    }

    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray array = JSON.parseArray(text);
        Object[] rows = new Object[array.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = fromJson(array.getJSONObject(i), type);
        }
        return rows;
    }

    private static JSONObject toJson(DynamicObject row) {
        JSONObject json = new JSONObject();
        for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
            Object v = row.get(p.getName());
            if (v instanceof DynamicObject) {
                json.put(p.getName(), toJson((DynamicObject) v));
            } else if (p instanceof ICollectionProperty) {
                JSONArray items = new JSONArray();
                for (DynamicObject item : row.getDynamicObjectCollection(p.getName())) {
                    items.add(toJson(item));
                }
                json.put(p.getName(), items);
            } else {
                json.put(p.getName(), v instanceof Date ? ((Date) v).getTime() : v);
            }
        }
        return json;
    }

    private static DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = json.get(p.getName());
            if (v == null) {
                continue;
            }
            if (p instanceof DynamicComplexProperty) {
                row.set(p.getName(), v instanceof JSONObject
                    ? fromJson((JSONObject) v, (DynamicObjectType) ((DynamicComplexProperty) p).getComplexType()) : v);
            } else if (p instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
                for (Object item : (JSONArray) v) {
                    DynamicObject r = fromJson((JSONObject) item, itemType);
                    r.setParent(row);
                    row.getDynamicObjectCollection(p.getName()).add(r);
                }
            } else if (p.getPropertyType() == Date.class && v instanceof Number) {
                row.set(p.getName(), new Date(((Number) v).longValue()));
            } else if (p.getPropertyType() == Long.class && v instanceof Number) {
                row.set(p.getName(), ((Number) v).longValue());
            } else {
                row.set(p.getName(), v);
            }
        }
        return row;
    }
}
