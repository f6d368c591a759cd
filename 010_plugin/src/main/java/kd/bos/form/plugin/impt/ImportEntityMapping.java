package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;

import kd.bos.impt.SheetHandler.ParsedRow;

/**
 * The sheet's columns as the fields of an entity, read back from the header the template download writes: the
 * field-name row (row 2) gives each column's field ("billno"; "customer.number" for a base-data field looked up by
 * its number; "name.zh_CN" for a language of a multi-language text; "org.dim1"/".number1"/".name1" for a flex
 * field; "entryentity_id" for an entry's key), the title row (row 3) a "*" for must-input. Field keys are unique in
 * a bill, so a name finds its entity (the bill or one of its entries) by itself. One mapping per entity; the
 * bill's holds its entries' mappings. A column with no field of the entity (e.g. the error column of an error
 * file) is not read.
 */
public class ImportEntityMapping {

    private static final String BOS_IMPORT = "bos-import";
    private static final Pattern KEY_COLUMN = Pattern.compile("(\\w+)_(id|pid)");
    private static final Pattern FLEX_COLUMN = Pattern.compile("(dim|number|name)(\\d+)");
    private static final String NULL = "NULL";

    /** A field's columns: the column index and what it holds (null for the value itself, else a sub key). */
    public static class ColInfo {
        private final IDataEntityProperty property;
        private final Map<Integer, String> columns = new LinkedHashMap<>();
        private boolean mustInput;
        private String displayName;

        ColInfo(IDataEntityProperty property) {
            this.property = property;
            this.displayName = property.getDisplayName() == null ? property.getName() : property.getDisplayName().toString();
        }

        public IDataEntityProperty getProperty() {
            return property;
        }

        public boolean isMustInput() {
            return mustInput;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final EntityType entityType;
    private final Map<String, ColInfo> cols = new LinkedHashMap<>();
    private final Map<String, ImportEntityMapping> entries = new LinkedHashMap<>();
    private boolean setNull;

    private ImportEntityMapping(EntityType entityType) {
        this.entityType = entityType;
    }

    /** Old format: row 2 holds "caption # key" names and the titles with them. */
    public static ImportEntityMapping create(MainEntityType type, Map<Integer, String> names) {
        Map<Integer, String> keys = new HashMap<>();
        Map<Integer, String> titles = new HashMap<>();
        for (Map.Entry<Integer, String> name : names.entrySet()) {
            String[] parts = name.getValue().split(" # ", -1);
            keys.put(name.getKey(), parts[parts.length - 1].trim());
            titles.put(name.getKey(), parts[0]);
        }
        return create(type, keys, titles, null);
    }

    public static ImportEntityMapping create(MainEntityType type, Map<Integer, String> names, Map<Integer, String> titles) {
        return create(type, names, titles, null);
    }

    public static ImportEntityMapping create(MainEntityType type, Map<Integer, String> names, Map<Integer, String> titles,
        Map<String, Object> option) {
        ImportEntityMapping main = new ImportEntityMapping(type);
        main.setNull = option != null && Boolean.TRUE.equals(option.get("SetNULL"));
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
                ImportEntityMapping entry = new ImportEntityMapping((EntityType) ((ICollectionProperty) p).getItemType());
                entry.setNull = main.setNull;
                main.entries.put(p.getName(), entry);
            }
        }
        for (Map.Entry<Integer, String> name : new TreeMap<>(names).entrySet()) {
            String title = titles == null ? null : titles.get(name.getKey());
            main.addColumn(name.getKey(), name.getValue().trim(), title);
        }
        return main;
    }

    private void addColumn(int col, String name, String title) {
        String field = name;
        String sub = null;
        Matcher key = KEY_COLUMN.matcher(name);
        if (key.matches() && entries.containsKey(key.group(1))) {
            entries.get(key.group(1)).addColumn(col, key.group(2), title);
            return;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            field = name.substring(0, dot);
            sub = name.substring(dot + 1);
        }
        ImportEntityMapping owner = ownerOf(field);
        if (owner == null) {
            return;
        }
        IDataEntityProperty p = owner.entityType.getProperty(field);
        ColInfo info = owner.cols.computeIfAbsent(field, f -> new ColInfo(p));
        info.columns.put(col, sub);
        if (title != null && title.startsWith("*")) {
            info.mustInput = true;
        }
    }

    /** The mapping whose entity has the field: this one or an entry's. */
    private ImportEntityMapping ownerOf(String field) {
        IDataEntityProperty p = entityType.getProperty(field);
        if (p != null && !(p instanceof ICollectionProperty)) {
            return this;
        }
        for (ImportEntityMapping entry : entries.values()) {
            ImportEntityMapping owner = entry.ownerOf(field);
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }

    public Map<String, ColInfo> getCols() {
        return cols;
    }

    public Map<String, ImportEntityMapping> getEntries() {
        return entries;
    }

    /** True when the row holds nothing in this entity's own columns (for the bill: no head value). */
    public boolean isEntityEmpty(Map<Integer, String> row) {
        for (ColInfo info : cols.values()) {
            for (Integer col : info.columns.keySet()) {
                if (StringUtils.isNotBlank(row.get(col))) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isAllEmpty(Map<Integer, String> row) {
        if (!isEntityEmpty(row)) {
            return false;
        }
        for (ImportEntityMapping entry : entries.values()) {
            if (!entry.isAllEmpty(row)) {
                return false;
            }
        }
        return true;
    }

    /** True when the row continues the bill of the row before it: it holds no head value. */
    public boolean isSameOne(ParsedRow prev, Map<Integer, String> row) {
        return prev != null && isEntityEmpty(row);
    }

    public List<String> push(ParsedRow row, JSONObject data) {
        return push(null, row, data);
    }

    /**
     * Puts a row into the bill's data: its head values when it holds any, and a new entry row in each entry whose
     * columns it fills. Returns the errors of its cells (an unreadable number or date).
     */
    public List<String> push(ParsedRow prev, ParsedRow row, JSONObject data) {
        List<String> errors = new ArrayList<>();
        if (!isEntityEmpty(row.getData())) {
            putValues(row.getData(), data, errors);
        }
        for (Map.Entry<String, ImportEntityMapping> entry : entries.entrySet()) {
            if (!entry.getValue().isAllEmpty(row.getData())) {
                JSONObject item = new JSONObject(true);
                entry.getValue().putValues(row.getData(), item, errors);
                JSONArray rows = data.getJSONArray(entry.getKey());
                if (rows == null) {
                    data.put(entry.getKey(), rows = new JSONArray());
                }
                rows.add(item);
            }
        }
        return errors;
    }

    private void putValues(Map<Integer, String> row, JSONObject data, List<String> errors) {
        for (Map.Entry<String, ColInfo> col : cols.entrySet()) {
            ColInfo info = col.getValue();
            IDataEntityProperty p = info.property;
            if (p instanceof FlexProp) {
                putFlex(row, data, col.getKey(), info);
                continue;
            }
            Map<String, Object> parts = new LinkedHashMap<>();
            boolean cleared = false;
            for (Map.Entry<Integer, String> c : info.columns.entrySet()) {
                String text = row.get(c.getKey());
                if (StringUtils.isBlank(text)) {
                    continue;
                }
                text = text.trim();
                if (setNull && NULL.equals(text)) {
                    cleared = true;
                } else if (c.getValue() == null || !(p instanceof BasedataProp || p instanceof MuliLangTextProp)) {
                    parts.put(null, check(info, text, errors));
                } else {
                    parts.put(c.getValue(), text);
                }
            }
            if (cleared && parts.isEmpty()) {
                data.put(col.getKey(), null);
            } else if (parts.containsKey(null)) {
                data.put(col.getKey(), parts.get(null));
            } else if (!parts.isEmpty()) {
                data.put(col.getKey(), new JSONObject(parts));
            }
        }
    }

    /** A flex field's columns as {dimension: {number, name}}; a dimension named with neither stays an empty map. */
    private static void putFlex(Map<Integer, String> row, JSONObject data, String key, ColInfo info) {
        Map<String, String> dims = new TreeMap<>();
        Map<String, Map<String, String>> values = new TreeMap<>();
        for (Map.Entry<Integer, String> c : info.columns.entrySet()) {
            Matcher m = c.getValue() == null ? null : FLEX_COLUMN.matcher(c.getValue());
            String text = row.get(c.getKey());
            if (m == null || !m.matches() || StringUtils.isBlank(text)) {
                continue;
            }
            if ("dim".equals(m.group(1))) {
                dims.put(m.group(2), text.trim());
            } else {
                values.computeIfAbsent(m.group(2), i -> new LinkedHashMap<>()).put(m.group(1), text.trim());
            }
        }
        if (dims.isEmpty()) {
            return;
        }
        JSONObject flex = new JSONObject(true);
        dims.forEach((i, dim) -> flex.put(dim, new JSONObject(new LinkedHashMap<>(values.getOrDefault(i, new LinkedHashMap<>())))));
        data.put(key, flex);
    }

    /** The cell's text once it reads as the field's kind of value; else an error and the text. */
    private static Object check(ColInfo info, String text, List<String> errors) {
        IDataEntityProperty p = info.property;
        Class<?> t = p.getPropertyType();
        try {
            if (p instanceof TimeProp) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                format.setLenient(false);
                format.parse(text);
            } else if (p instanceof DateTimeProp) {
                parseDate(text);
            } else if (t == BigDecimal.class || t == Integer.class || t == Long.class) {
                new BigDecimal(text);
            }
        } catch (NumberFormatException | ParseException e) {
            errors.add(String.format(ResManager.loadKDString("%s的值“%s”格式不正确", "ImportEntityMapping_0", BOS_IMPORT),
                info.displayName, text));
        }
        return text;
    }

    /** A date as the template's date columns hold it, with or without the time. */
    public static Date parseDate(String text) throws ParseException {
        String pattern = text.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(text.contains("/") ? pattern.replace('-', '/') : pattern);
        format.setLenient(false);
        return format.parse(text);
    }
}
