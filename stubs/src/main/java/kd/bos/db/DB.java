// Stand-in for the platform's raw SQL access, on the route's H2 database.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import kd.bos.host.Store;

public class DB {

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = Store.prepare(route.getRouteKey(), sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        update(route, sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = Store.prepare(route.getRouteKey(), sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = update(route, sql, paramsList.get(i));
        }
        return counts;
    }

    public static long genLongId(String tableName) {
        return Store.newId();
    }

    public static long genGlobalLongId() {
        return Store.newId();
    }

    public static String genStringId(String tableName) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
