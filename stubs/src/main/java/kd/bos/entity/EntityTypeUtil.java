// Stand-in for the platform's entity-type helper: the filter columns of an entity (its head fields, captions).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityTypeUtil {

    /** One column per stored head field: {"fieldName", "caption"} (entry fields too when asked; none here). */
    public List<Map<String, Object>> getFilterColumns(MainEntityType type, boolean includeEntry) {
        List<Map<String, Object>> cols = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getAlias() == null || p instanceof ICollectionProperty) {
                continue;
            }
            Map<String, Object> col = new LinkedHashMap<>();
            col.put("fieldName", p.getName());
            col.put("caption", p.getDisplayName().getLocaleValue());
            cols.add(col);
        }
        return cols;
    }
}
