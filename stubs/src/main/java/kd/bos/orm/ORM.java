// Stand-in for the platform's ORM facade, on the host's tables.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    private final ORMHint hint = new ORMHint();

    public ORMHint hint() {
        return hint;
    }

    /** Whole rows (with their entries and references) of the entity passing the filters, in stored order. */
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    /**
     * Whole rows of the entity passing the filters. The order-by's head fields order the rows and its
     * "entry.field" parts order each row's entry; a filter on an entry's field also keeps only the entry
     * rows that pass it, as a query of entry fields returns them.
     */
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = Orm.load(entity, filters);
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = kd.bos.host.Meta.type(entity);
        java.util.Map<String, java.util.List<String>> entryOrders = new java.util.LinkedHashMap<>();
        java.util.List<String> headOrder = new java.util.ArrayList<>();
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                String p = part.trim();
                int dot = p.indexOf('.');
                if (p.isEmpty()) {
                    continue;
                }
                if (dot > 0 && type.getProperty(p.substring(0, dot)) instanceof kd.bos.dataentity.metadata.ICollectionProperty) {
                    entryOrders.computeIfAbsent(p.substring(0, dot).toLowerCase(), k -> new java.util.ArrayList<>()).add(p.substring(dot + 1));
                } else {
                    headOrder.add(p);
                }
            }
        }
        Orm.sort(rows, String.join(",", headOrder));
        for (DynamicObject row : rows) {
            for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof kd.bos.dataentity.metadata.ICollectionProperty)) {
                    continue;
                }
                kd.bos.dataentity.entity.DynamicObjectCollection entries = row.getDynamicObjectCollection(p.getName());
                if (filters != null) {
                    for (QFilter f : filters) {
                        String prefix = p.getName().toLowerCase() + ".";
                        if (f != null && f.getNests(true).isEmpty() && f.getProperty().toLowerCase().startsWith(prefix)) {
                            String field = f.getProperty().substring(prefix.length());
                            entries.removeIf(e -> !kd.bos.host.RowFilter.test(e.get(field), f.getCP(), f.getValue()));
                        }
                    }
                }
                java.util.List<String> order = entryOrders.get(p.getName().toLowerCase());
                if (order != null) {
                    Orm.sort(entries, String.join(",", order));
                }
            }
        }
        return rows;
    }

    /** The rows of the selected fields (see the 5-argument form). */
    public kd.bos.algo.DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entity, selectFields, filters, null);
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
        return new kd.bos.algo.DataSet(columns, rows);
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(kd.bos.host.Meta.type(entity));
    }

    public long genLongId(String entity) {
        return kd.bos.host.Store.newId();
    }
}
