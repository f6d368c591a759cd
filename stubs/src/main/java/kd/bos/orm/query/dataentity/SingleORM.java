// Stand-in for the platform's raw-SQL query into dynamic objects: the rows of the basedata route's database, one
// property per column (readable by position).
package kd.bos.orm.query.dataentity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SingleORM {

    public static DynamicObjectCollection query(String entity, String sql, Object[] params) {
        return DB.query(DBRoute.basedata, sql, params, rs -> {
            DynamicObjectType type = new DynamicObjectType("query");
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                columns.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
                type.registerProperty(new DynamicSimpleProperty(columns.get(i - 1), Object.class, null, null), i == 1);
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
            while (rs.next()) {
                DynamicObject row = new DynamicObject(type);
                for (int i = 0; i < columns.size(); i++) {
                    row.set(columns.get(i), rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        });
    }
}
