// Stand-in for the platform's ORM: entities read and written through the same H2 tables that the raw SQL uses.
// A filter on "ref.x" or "entry.x" becomes a sub-query on the referenced or entry table.
package kd.bos.host;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.orm.query.QFilter;

/**
 * Entity types are mapped onto SQL tables: load turns the filters into a parameterised where
 * clause, converts each stored column through fromDb, fills multi-language texts from the matching
 * _L table, then recursively resolves references and loads entry rows ordered by fseq. save gives
 * a row with an empty or zero key a new one, upserts it with merge on its primary key, rewrites
 * its _L rows, and replaces its entries by deleting them and saving each again with seq renumbered
 * from 1. delete removes the matching rows' entries, head rows and _L rows, and query flattens
 * loaded rows, yielding one output row per entry item when an entry field is selected.
 */
public class Orm {

    public static DynamicObjectCollection load(String entity, QFilter... filters) {
        DynamicObjectType type = Meta.type(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        if (type.getAlias() == null) {
            return rows;
        }
        List<Object> params = new ArrayList<>();
        String sql = "select * from " + type.getAlias() + where(type, filters, params) + " order by fid";
        try (PreparedStatement ps = Store.prepare(Meta.route(entity), sql, params.toArray()); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                rows.add(read(type, rs));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
        for (DynamicObject row : rows) {
            loadChildren(entity, row);
        }
        return rows;
    }

    public static DynamicObject loadSingle(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        DynamicObjectCollection rows = load(entity, new QFilter("id", "=", pk));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static DynamicObject read(DynamicObjectType type, ResultSet rs) throws SQLException {
        DynamicObject row = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getAlias() != null && !(p instanceof ICollectionProperty) && !(p instanceof MuliLangTextProp)) {
                row.set(p.getName(), fromDb(p, rs.getObject(p.getAlias())));
            }
        }
        readTexts(type, row);
        return row;
    }

    /** The multi-language texts of a row, from the table's _L rows. */
    private static void readTexts(DynamicObjectType type, DynamicObject row) throws SQLException {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof MuliLangTextProp) {
                LocaleString text = new kd.bos.dataentity.entity.OrmLocaleValue();
                String sql = "select flocaleid, " + p.getAlias() + " from " + type.getAlias() + "_L where fid = ?";
                try (PreparedStatement ps = Store.prepare(route(type), sql, new Object[] {row.getPkValue()});
                    ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        text.put(rs.getString(1), rs.getString(2));
                    }
                }
                row.set(p.getName(), text);
            }
        }
    }

    /** Replaces a row's multi-language texts with one _L row per locale. */
    private static void saveTexts(String route, DynamicObjectType type, Object id, DynamicObject row) {
        List<IDataEntityProperty> props = new ArrayList<>();
        java.util.Set<String> locales = new java.util.TreeSet<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof MuliLangTextProp) {
                props.add(p);
                Object v = row.get(p.getName());
                if (v instanceof java.util.Map) {
                    for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) v).entrySet()) {
                        if (e.getValue() != null) {
                            locales.add(e.getKey().toString());
                        }
                    }
                } else if (v != null) {
                    locales.add(kd.bos.context.RequestContext.get().getLang().name());
                }
            }
        }
        if (props.isEmpty()) {
            return;
        }
        kd.bos.db.DB.update(kd.bos.db.DBRoute.of(route), "delete from " + type.getAlias() + "_L where fid = ?", new Object[] {id});
        for (String locale : locales) {
            List<String> columns = new ArrayList<>(java.util.Arrays.asList("fpkid", "fid", "flocaleid"));
            List<Object> values = new ArrayList<>(java.util.Arrays.asList(kd.bos.db.DB.genStringId(type.getAlias() + "_L"), id, locale));
            for (IDataEntityProperty p : props) {
                Object v = row.get(p.getName());
                columns.add(p.getAlias());
                values.add(v instanceof java.util.Map ? ((java.util.Map<?, ?>) v).get(locale) : v == null ? null : v.toString());
            }
            kd.bos.db.DB.update(kd.bos.db.DBRoute.of(route), "insert into " + type.getAlias() + "_L (" + String.join(",", columns)
                + ") values (" + String.join(",", java.util.Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        }
    }

    private static String route(DynamicObjectType type) {
        return type.getDBRouteKey() == null ? "basedata" : type.getDBRouteKey();
    }

    /** The rows in the order of an order-by ("a asc, b desc"); values are compared as they are. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DynamicObjectCollection sort(DynamicObjectCollection rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        java.util.Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            java.util.Comparator<DynamicObject> c = (a, b) -> {
                Object x = a.get(w[0]);
                Object y = b.get(w[0]);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable) x).compareTo(y)
                    : x.toString().compareTo(y.toString());
            };
            c = w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
        return rows;
    }

    private static void loadChildren(String entity, DynamicObject row) {
        DynamicObjectType type = row.getDynamicObjectType();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicComplexProperty && row.get(p.getName()) != null) {
                Object id = row.get(p.getName());
                String ref = ((DynamicComplexProperty) p).getRefEntity();
                DynamicObject target = Meta.type(ref).getAlias() == null ? null : loadSingle(ref, id);
                if (target == null && p instanceof kd.bos.entity.property.BasedataProp && ((kd.bos.entity.property.BasedataProp) p).isStrict()) {
                    // a row that is not there: no reference, its key still readable as "<field>_id"
                    row.set(p.getName(), null);
                    row.set(p.getName() + "_id", id);
                    continue;
                }
                if (target == null) {
                    target = new DynamicObject(Meta.type(ref));
                    target.set("id", id);
                }
                row.set(p.getName(), target);
            } else if (p instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
                if (itemType.getAlias() == null) {
                    continue;
                }
                String sql = "select * from " + itemType.getAlias() + " where fid = ? order by fseq";
                DynamicObjectCollection entries = row.getDynamicObjectCollection(p.getName());
                try (PreparedStatement ps = Store.prepare(Meta.route(entity), sql, new Object[] {row.getPkValue()});
                    ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DynamicObject item = read(itemType, rs);
                        item.setParent(row);
                        entries.add(item);
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
                for (DynamicObject item : entries) {
                    loadChildren(entity, item);
                }
            }
        }
    }

    private static Object fromDb(IDataEntityProperty p, Object v) {
        Class<?> t = p.getPropertyType();
        if (v == null || p instanceof IComplexProperty) {
            return v == null ? ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getDefaultValue() : v;
        } else if (t == Boolean.class) {
            return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
        } else if (t == Integer.class) {
            return ((Number) v).intValue();
        } else if (t == Long.class) {
            return ((Number) v).longValue();
        } else if (t == String.class) {
            return v.toString();
        }
        return v;
    }

    private static Object toDb(IDataEntityProperty p, Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        } else if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof Character) {
            return v.toString();
        } else if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        } else if (v instanceof Date && !(v instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((Date) v).getTime());
        }
        return v;
    }

    /** Inserts new rows (a zero or blank id gets a new one) and updates stored ones, with their entries. */
    public static Object[] save(DynamicObject... rows) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : rows) {
            String entity = row.getDynamicObjectType().getName();
            saveRow(Meta.route(entity), row, null);
            pks.add(row.getPkValue());
        }
        return pks.toArray();
    }

    private static void saveRow(String route, DynamicObject row, Object parentId) {
        DynamicObjectType type = row.getDynamicObjectType();
        String pk = type.getPrimaryKey().getAlias();
        Object id = row.getPkValue();
        if (id == null || "".equals(id) || (id instanceof Number && ((Number) id).longValue() == 0)) {
            id = type.getPrimaryKey().getPropertyType() == String.class ? kd.bos.db.DB.genStringId(type.getAlias()) : Store.newId();
            row.set(type.getPrimaryKey().getName(), id);
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getAlias() != null && !(p instanceof ICollectionProperty) && !(p instanceof MuliLangTextProp)) {
                columns.add(p.getAlias());
                values.add(toDb(p, row.get(p.getName())));
            }
        }
        if (parentId != null) {
            columns.add("fid");
            values.add(parentId);
        }
        String marks = String.join(",", java.util.Collections.nCopies(columns.size(), "?"));
        String sql = "merge into " + type.getAlias() + " (" + String.join(",", columns) + ") key (" + pk + ") values (" + marks + ")";
        kd.bos.db.DB.update(kd.bos.db.DBRoute.of(route), sql, values.toArray());
        saveTexts(route, type, id, row);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
                if (itemType.getAlias() == null) {
                    continue;
                }
                kd.bos.db.DB.update(kd.bos.db.DBRoute.of(route), "delete from " + itemType.getAlias() + " where fid = ?",
                    new Object[] {id});
                int seq = 0;
                for (DynamicObject item : row.getDynamicObjectCollection(p.getName())) {
                    item.set("seq", ++seq);
                    saveRow(route, item, id);
                }
            }
        }
    }

    public static int delete(String entity, QFilter... filters) {
        DynamicObjectCollection rows = load(entity, filters);
        DynamicObjectType type = Meta.type(entity);
        for (DynamicObject row : rows) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof ICollectionProperty && ((DynamicObjectType) ((ICollectionProperty) p).getItemType()).getAlias() != null) {
                    kd.bos.db.DB.update(kd.bos.db.DBRoute.of(Meta.route(entity)), "delete from "
                        + ((DynamicObjectType) ((ICollectionProperty) p).getItemType()).getAlias() + " where fid = ?",
                        new Object[] {row.getPkValue()});
                }
            }
            kd.bos.db.DB.update(kd.bos.db.DBRoute.of(Meta.route(entity)), "delete from " + type.getAlias() + " where "
                + type.getPrimaryKey().getAlias() + " = ?", new Object[] {row.getPkValue()});
            if (type.getProperties().stream().anyMatch(p -> p instanceof MuliLangTextProp)) {
                kd.bos.db.DB.update(kd.bos.db.DBRoute.of(Meta.route(entity)), "delete from " + type.getAlias() + "_L where fid = ?",
                    new Object[] {row.getPkValue()});
            }
        }
        return rows.size();
    }

    /** Flat rows with the selected properties ("a", "ref.x", "entry.x", "x as y"), as the query service returns. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter... filters) {
        String[] fields = selectFields == null || selectFields.trim().isEmpty() ? new String[] {"id"}
            : "*".equals(selectFields.trim()) ? allFields(entity) : selectFields.split(",");
        DynamicObjectType flat = new DynamicObjectType(entity);
        String[][] names = new String[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            String[] parts = fields[i].trim().split("(?i)\\s+as\\s+");
            names[i] = new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()};
            flat.registerProperty(new DynamicSimpleProperty(names[i][1], Object.class, null, null), "id".equals(names[i][1]));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(flat, null);
        for (DynamicObject row : load(entity, filters)) {
            String entry = entryOf(Meta.type(entity), names);
            List<DynamicObject> sources = new ArrayList<>();
            if (entry != null && !row.getDynamicObjectCollection(entry).isEmpty()) {
                sources.addAll(row.getDynamicObjectCollection(entry));
            } else {
                sources.add(null);
            }
            for (DynamicObject item : sources) {
                DynamicObject out = new DynamicObject(flat);
                for (String[] n : names) {
                    Object v = item != null && n[0].startsWith(entry + ".") ? item.get(n[0].substring(entry.length() + 1)) : row.get(n[0]);
                    out.set(n[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                result.add(out);
            }
        }
        return result;
    }

    /** "*": every field of the head. */
    private static String[] allFields(String entity) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : Meta.type(entity).getProperties()) {
            if (!(p instanceof ICollectionProperty)) {
                names.add(p.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    private static String entryOf(DynamicObjectType type, String[][] names) {
        for (String[] n : names) {
            int dot = n[0].indexOf('.');
            if (dot > 0 && type.getProperty(n[0].substring(0, dot)) instanceof ICollectionProperty) {
                return n[0].substring(0, dot);
            }
        }
        return null;
    }

    static String where(DynamicObjectType type, QFilter[] filters, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    sb.append(sb.length() == 0 ? " where " : " and ").append(condition(type, f, params));
                }
            }
        }
        return sb.toString();
    }

    private static String condition(DynamicObjectType type, QFilter f, List<Object> params) {
        StringBuilder sb = new StringBuilder("(").append(single(type, f.getProperty(), f.getCP(), f.getValue(), params));
        for (QFilter.QFilterNest nest : f.getNests(true)) {
            sb.append(' ').append(nest.getOp()).append(' ').append(condition(type, nest.getFilter(), params));
        }
        return sb.append(')').toString();
    }

    private static String single(DynamicObjectType type, String property, String cp, Object value, List<Object> params) {
        int dot = property.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty head = type.getProperty(property.substring(0, dot));
            String rest = property.substring(dot + 1);
            if (head instanceof DynamicComplexProperty && !"id".equalsIgnoreCase(rest)) {
                DynamicObjectType ref = (DynamicObjectType) ((IComplexProperty) head).getComplexType();
                return head.getAlias() + " in (select " + ref.getPrimaryKey().getAlias() + " from " + ref.getAlias()
                    + " where " + single(ref, rest, cp, value, params) + ")";
            } else if (head instanceof ICollectionProperty) {
                DynamicObjectType item = (DynamicObjectType) ((ICollectionProperty) head).getItemType();
                return type.getPrimaryKey().getAlias() + " in (select fid from " + item.getAlias() + " where "
                    + single(item, rest, cp, value, params) + ")";
            }
            property = property.substring(0, dot);
        }
        IDataEntityProperty p = type.getProperty(property);
        if (p instanceof MuliLangTextProp) {
            params.add(value);
            return type.getPrimaryKey().getAlias() + " in (select fid from " + type.getAlias() + "_L where "
                + p.getAlias() + " " + (cp.trim().equals("!=") ? "<>" : cp) + " ?)";
        }
        if (p == null || p.getAlias() == null) {
            throw new IllegalArgumentException("no stored property " + property + " on " + type.getName());
        }
        String op = cp.trim().toLowerCase();
        if (op.equals("is null") || op.equals("is not null")) {
            return p.getAlias() + " " + op;
        }
        if (op.equals("in") || op.equals("not in")) {
            Collection<?> c = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : java.util.Collections.singletonList(value);
            if (c.isEmpty()) {
                return op.equals("in") ? "1 = 0" : "1 = 1";
            }
            for (Object o : c) {
                params.add(toDb(p, o));
            }
            return p.getAlias() + " " + op + " (" + String.join(",", java.util.Collections.nCopies(c.size(), "?")) + ")";
        }
        params.add(value instanceof BigDecimal ? value : toDb(p, value));
        return p.getAlias() + " " + (op.equals("!=") ? "<>" : op) + " ?";
    }
}
