// Stand-in for the platform's query service: flat rows of the selected properties.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Orm.query(entity, selectFields, filters);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The keys of the rows that pass the filters, in key order (an order-by is not applied by the stand-in). */
    public static java.util.List<Object> queryPrimaryKeys(String algoKey, String entity, QFilter[] filters, String orderBys, int top) {
        java.util.List<Object> keys = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : Orm.load(entity, filters)) {
            if (top < 0 || keys.size() < top) {
                keys.add(row.getPkValue());
            }
        }
        return keys;
    }

    /** The keys of the rows that pass the filters, in the order given, at most top of them (all for top < 0). */
    public static java.util.List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBys, int top) {
        java.util.List<Object> keys = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : Orm.sort(Orm.load(entity, filters), orderBys)) {
            if (top < 0 || keys.size() < top) {
                keys.add(row.getPkValue());
            }
        }
        return keys;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Orm.load(entity, filters).isEmpty();
    }

    public static boolean exists(String entity, Object pk) {
        return Orm.loadSingle(entity, pk) != null;
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Orm.sort(query(entity, selectFields, filters), orderBy);
    }

    /** The first top rows in the order given (null filter elements are no condition). */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, orderBy);
        while (rows.size() > top) {
            rows.remove(rows.size() - 1);
        }
        return rows;
    }
}
