// Stand-in for the platform's ORM facade, on the host's tables.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject queryOne(String entity, QFilter[] filters) {
        return Orm.load(entity, filters).stream().findFirst().orElse(null);
    }

    /**
     * Whole rows (with their entries and references) of the entity passing the filters, in the
     * order given, at most top of them (all for top 0 or less).
     */
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = Orm.sort(Orm.load(entity, filters), orderBy);
        while (top > 0 && rows.size() > top) {
            rows.remove(rows.size() - 1);
        }
        return rows;
    }

    /** The first row of the entity passing the filters, with the selected fields. */
    public DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        return Orm.query(entity, selectFields, filters).stream().findFirst().orElse(null);
    }

    /** The rows of the selected fields, in stored order (the order-by is not applied here). */
    public kd.bos.algo.DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        java.util.List<String> columns = new java.util.ArrayList<>();
        for (String f : selectFields.split(",")) {
            columns.add(f.trim());
        }
        java.util.List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
        for (DynamicObject row : Orm.query(entity, selectFields, filters)) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(columns.get(i));
            }
            rows.add(new kd.bos.algo.Row(columns, values));
        }
        return new kd.bos.algo.DataSet(rows);
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(kd.bos.host.Meta.type(entity));
    }

    public long genLongId(String entity) {
        return kd.bos.host.Store.newId();
    }
}
