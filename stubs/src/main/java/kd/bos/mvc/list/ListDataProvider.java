// Stand-in for the platform's list data provider: one page of the entity's stored rows that pass the list's
// filters, in a row type of the list's own (as the platform builds one per query).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection stored = Orm.load(entityId, qFilters.toArray(new QFilter[0]));
        return copy(stored.subList(Math.min(start, stored.size()), Math.min(start + limit, stored.size())));
    }

    /** Stored rows in the list's own row type. */
    public DynamicObjectCollection copy(List<DynamicObject> stored) {
        int start = 0;
        int limit = stored.size();
        DynamicObjectType type = new DynamicObjectType(entityId);
        for (IDataEntityProperty p : Meta.type(entityId).getProperties()) {
            if (p instanceof kd.bos.entity.property.BasedataProp) {
                type.registerProperty(new kd.bos.entity.property.BasedataProp(p.getName(), null,
                    ((kd.bos.entity.property.BasedataProp) p).getRefEntity()), false);
            } else if (!(p instanceof ICollectionProperty)) {
                type.registerProperty(new DynamicSimpleProperty(p.getName(), p.getPropertyType(), null, null), "id".equals(p.getName()));
            }
        }
        DynamicObjectCollection page = new DynamicObjectCollection(type, null);
        for (int i = start; i < stored.size() && i < start + limit; i++) {
            DynamicObject row = new DynamicObject(type);
            for (IDataEntityProperty p : type.getProperties()) {
                row.set(p.getName(), stored.get(i).get(p.getName()));
                if (p instanceof kd.bos.entity.property.BasedataProp) {
                    row.set(p.getName() + "_id", stored.get(i).get(p.getName() + "_id"));
                }
            }
            page.add(row);
        }
        return page;
    }
}
