// Stand-in for the platform's list controller: the number of rows the list's filters give and a slice of them.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.BillList;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;

public class ListController implements IFormController {
    private final BillList list;

    public ListController(BillList list) {
        this.list = list;
    }

    @Override
    public void registerListener() {
        // the host's views hold their listeners already
    }

    public int queryBillDataCount() {
        return rows().size();
    }

    /** The rows from start (inclusive) to end (exclusive), in list order. */
    public DynamicObjectCollection getData(int start, int end) {
        DynamicObjectCollection all = rows();
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = Math.max(start, 0); i < Math.min(end, all.size()); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private DynamicObjectCollection rows() {
        return kd.bos.host.Orm.load(list.getEntityId(), list.generalFilterParameter().getQFilters().toArray(new QFilter[0]));
    }
}
