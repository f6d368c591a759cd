// Stand-in for the platform's runtime entity metadata: the fields of an entity and its entries, from its metadata
// file, in the file's order.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.entity.commonfield.Field;

public class RuntimeEntityMetadata extends EntityMetadata {
    private final List<EntityItem<?>> items = new ArrayList<>();

    public RuntimeEntityMetadata(String id, JSONObject meta) {
        super(id, meta == null ? null : meta.getString("app"));
        addFields(meta);
        JSONObject entries = meta == null ? null : meta.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                addFields(entries.getJSONObject(entry));
            }
        }
    }

    private void addFields(JSONObject meta) {
        JSONObject fields = meta == null ? null : meta.getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            Field<Object> field = new Field<>();
            field.setKey(f.getKey());
            List<String> spec = List.of(f.getValue().toString().split("\\s+"));
            field.getFeatures().setImportable(!spec.contains("noimport"));
            field.getFeatures().setExportable(!spec.contains("noexport"));
            items.add(field);
        }
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public Object getFieldByKey(String key) {
        for (EntityItem<?> item : items) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }
}
