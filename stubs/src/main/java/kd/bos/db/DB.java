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
            kd.bos.db.tx.TXHandle.failed();
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Runs the batch in one transaction: all rows or none; a failure carries the driver's SQLException as its cause. */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        java.sql.Connection c = Store.connection(route.getRouteKey());
        synchronized (c) {
            // inside a transaction the batch is part of it; alone it is atomic by itself
            boolean own;
            try {
                own = c.getAutoCommit();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            try {
                c.setAutoCommit(false);
                int[] counts = new int[paramsList.size()];
                for (int i = 0; i < counts.length; i++) {
                    try (PreparedStatement ps = Store.prepare(route.getRouteKey(), sql, paramsList.get(i))) {
                        counts[i] = ps.executeUpdate();
                    }
                }
                if (own) {
                    c.commit();
                }
                return counts;
            } catch (SQLException e) {
                kd.bos.db.tx.TXHandle.failed();
                try {
                    if (own) {
                        c.rollback();
                    }
                } catch (SQLException ignore) {
                    // the batch failed already; its own error is the one to report
                }
                throw new IllegalStateException(e.getMessage() + " [" + sql + "]", new SQLException(e.getMessage(), e.getSQLState(), e));
            } finally {
                try {
                    c.setAutoCommit(own);
                } catch (SQLException ignore) {
                    // the next statement reopens its own state
                }
            }
        }
    }

    public static kd.bos.algo.DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static kd.bos.algo.DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            List<String> columns = new java.util.ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.add(md.getColumnLabel(i));
            }
            List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[columns.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new kd.bos.algo.Row(columns, values));
            }
            return new kd.bos.algo.DataSet(rows);
        });
    }

    public static boolean exitsTable(DBRoute route, String table) {
        return !getColumnNames(route, table).isEmpty();
    }

    public static List<String> getColumnNames(DBRoute route, String table) {
        return query(route, "select column_name from information_schema.columns where upper(table_name) = upper(?) order by ordinal_position",
            new Object[] {table}, rs -> {
                List<String> names = new java.util.ArrayList<>();
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
                return names;
            });
    }

    public static kd.bos.xdb.QueryTimeout timeout(int millis) {
        return new kd.bos.xdb.QueryTimeout(millis);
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
