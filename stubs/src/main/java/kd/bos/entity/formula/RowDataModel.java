// Stand-in for the platform's row data model: reads a field from a row or the rows above it.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final String entityKey;
    private final MainEntityType mainType;
    private DynamicObject row;

    public RowDataModel(String entityKey, MainEntityType mainType) {
        this.entityKey = entityKey;
        this.mainType = mainType;
    }

    public void setRowContext(DynamicObject row) {
        this.row = row;
    }

    public Object getValue(String key) {
        for (Object r = row; r instanceof DynamicObject; r = ((DynamicObject) r).getParent()) {
            if (((DynamicObject) r).containsProperty(key)) {
                return ((DynamicObject) r).get(key);
            }
        }
        return null;
    }
}
