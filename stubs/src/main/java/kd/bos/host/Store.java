// Stand-in for the platform's databases: one embedded H2 database per route, in SQL Server mode. When a route's
// database opens, the schema files schema/<route>/*.sql of every part run, and every entity whose metadata names
// a table on that route gets its tables. A table that code reaches through two routes lives in one of them and is
// linked into the other.
package kd.bos.host;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class Store {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100000000L * 1000L);
    private static int generation;

    public static synchronized Connection connection(String route) {
        Connection c = CONNECTIONS.get(route);
        if (c == null) {
            try {
                c = DriverManager.getConnection(jdbcUrl(route), "sa", "");
                CONNECTIONS.put(route, c);
                createSchema(route, c);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return c;
    }

    /** The JDBC URL of a route's database (opened first, so its schema is there). */
    public static synchronized String url(String route) {
        connection(route);
        return jdbcUrl(route);
    }

    private static String jdbcUrl(String route) {
        return "jdbc:h2:mem:" + route + "_" + generation + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    }

    /** The databases opened so far. */
    public static synchronized java.util.Collection<Connection> connections() {
        return new java.util.ArrayList<>(CONNECTIONS.values());
    }

    /** Drops every database: the next use starts empty. */
    public static synchronized void reset() {
        for (Connection c : CONNECTIONS.values()) {
            try {
                c.close();
            } catch (SQLException e) {
                // a closed in-memory database is gone either way
            }
        }
        CONNECTIONS.clear();
        generation++;
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Runs a script of ;-separated statements; a line "-- route: x" moves the rest to route x. */
    public static void runScript(String script, String route) throws SQLException {
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("-- route:")) {
                route = t.substring(9).trim();
            } else if (!t.startsWith("--")) {
                sql.append(line).append('\n');
                if (t.endsWith(";")) {
                    execute(route, sql.toString().trim());
                    sql.setLength(0);
                }
            }
        }
        if (sql.toString().trim().length() > 0) {
            execute(route, sql.toString().trim());
        }
    }

    private static void execute(String route, String sql) throws SQLException {
        try (Statement st = connection(route).createStatement()) {
            st.execute(dialect(sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql));
        }
    }

    /** The platform's SQL layer takes a few SQL Server spellings that H2 does not. */
    public static String dialect(String sql) {
        return sql.replaceAll("(?i)^\\s*insert\\s+(?!into\\b)", "insert into ")
            .replaceAll("(?i)^\\s*delete\\s+(?!from\\b)", "delete from ")
            .replace("{ts'", "{ts '");
    }

    public static PreparedStatement prepare(String route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route).prepareStatement(dialect(sql));
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object v = params[i] instanceof kd.bos.db.SqlParameter ? ((kd.bos.db.SqlParameter) params[i]).getValue() : params[i];
                ps.setObject(i + 1, v instanceof java.util.Date && !(v instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
            }
        }
        return ps;
    }

    private static void createSchema(String route, Connection c) throws SQLException {
        for (String file : Meta.list("schema/" + route)) {
            // ${url:r} is route r's database (for a linked table)
            String script = Meta.resource("schema/" + route + "/" + file);
            runScript(Pattern.compile("\\$\\{url:(\\w+)}").matcher(script).replaceAll(r -> url(r.group(1))), route);
        }
        for (String file : Meta.list("metadata")) {
            String number = file.replace(".json", "");
            JSONObject m = Meta.get(number);
            if (m != null && m.getString("table") != null && route.equals(Meta.route(number))) {
                DynamicObjectType type = Meta.type(number);
                createTable(c, type, "fid");
                for (IDataEntityProperty p : type.getProperties()) {
                    if (p instanceof ICollectionProperty && ((DynamicObjectType) ((ICollectionProperty) p).getItemType()).getAlias() != null) {
                        createTable(c, (DynamicObjectType) ((ICollectionProperty) p).getItemType(), "fentryid",
                            sqlType(type.getPrimaryKey()));
                    }
                }
            }
        }
    }

    private static void createTable(Connection c, DynamicObjectType type, String pk) throws SQLException {
        createTable(c, type, pk, "bigint");
    }

    /** An entry table's fid holds its parent's key, of the parent key's type. */
    private static void createTable(Connection c, DynamicObjectType type, String pk, String parentPkType) throws SQLException {
        StringBuilder sql = new StringBuilder("create table if not exists " + type.getAlias() + " (");
        if ("fentryid".equals(pk)) {
            sql.append("fid ").append(parentPkType).append(", ");
        }
        StringBuilder texts = new StringBuilder();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof kd.bos.entity.property.MuliLangTextProp) {
                texts.append(p.getAlias()).append(" varchar(4000), ");
            } else if (p.getAlias() != null && !(p instanceof ICollectionProperty)) {
                sql.append(p.getAlias()).append(' ').append(sqlType(p)).append(", ");
            }
        }
        sql.append("primary key (").append(pk).append("))");
        try (Statement st = c.createStatement()) {
            st.execute(sql.toString());
            // multi-language texts: one row per locale
            if (texts.length() > 0) {
                st.execute("create table if not exists " + type.getAlias() + "_L (fpkid varchar(36), fid "
                    + sqlType(type.getPrimaryKey()) + ", flocaleid varchar(20), " + texts + "primary key (fpkid))");
            }
        }
    }

    private static String sqlType(IDataEntityProperty p) {
        if (p instanceof kd.bos.entity.property.LargeTextProp) {
            return "varchar(1000000)";
        }
        Class<?> t = p instanceof IComplexProperty
            ? ((IComplexProperty) p).getComplexType().getPrimaryKey().getPropertyType() : p.getPropertyType();
        if (t == Long.class) {
            return "bigint";
        } else if (t == Integer.class) {
            return "int";
        } else if (t == java.math.BigDecimal.class) {
            return "decimal(23,10)";
        } else if (t == Boolean.class) {
            return "char(1)";
        } else if (t == java.util.Date.class) {
            return "timestamp";
        }
        return "varchar(4000)";
    }
}
