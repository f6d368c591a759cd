// Stand-in for the platform's list data provider: one page of the listed entity's rows under the list's filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> filters = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = Orm.load(entityId, filters.toArray(new QFilter[0]));
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = start; i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
