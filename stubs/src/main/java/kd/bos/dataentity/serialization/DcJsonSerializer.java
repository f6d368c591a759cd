// Stand-in for the platform's data-contract JSON serializer: a flat JSON object of a row's field values; a
// reference is written as its primary key unless complex properties are serialized whole.
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;
    private boolean serializeComplexProperty = true;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    public String serializeToString(DynamicObject row, Object option) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
            if (p instanceof ICollectionProperty || (binder.isOnlyDbProperty() && p.getAlias() == null)) {
                continue;
            }
            Object v = row.get(p.getName());
            if (p instanceof IComplexProperty && v instanceof DynamicObject && !serializeComplexProperty) {
                v = ((DynamicObject) v).getPkValue();
            }
            values.put(p.getName(), v);
        }
        return SerializationUtils.toJsonString(values);
    }
}
