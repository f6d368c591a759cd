// The metadata service's export layouts (MetadataService.getExportWriter): what the platform builds from an
// entity's metadata, or from an import/export template's field tree, as a JSON array of writer formats. One format
// per entity: the bill first, its entries in "next", each with the sheet column it starts at ("col"). A field takes
// one column; a base-data field one column per shown property ("flexColumn": "org.number", "org.name"), a flex
// field a block of 24 (8 dimensions of name, number, value), a large text one.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;

public class HostExportFormats {
    static final int FLEX_COLUMNS = 24;

    /** The template's chosen fields per entity, in the tree's order, or null without a template. */
    private final Map<String, List<DynamicObject>> chosen;
    private final boolean importTemplate;

    private HostExportFormats(DynamicObject template) {
        importTemplate = template != null && "IMPT".equals(template.getString("templatetype"));
        if (template == null) {
            chosen = null;
            return;
        }
        chosen = new LinkedHashMap<>();
        Map<Object, String> entityOfRow = new LinkedHashMap<>();
        for (DynamicObject row : template.getDynamicObjectCollection("treeentryentity")) {
            if (!row.getBoolean("isfield")) {
                // the template form files the bill's own fields under a "billhead" row below the bill's row
                entityOfRow.put(row.getPkValue(), "billhead".equals(row.getString("entitynumber"))
                    ? entityOfRow.get(row.get("pid")) : row.getString("entitynumber"));
            }
        }
        for (DynamicObject row : template.getDynamicObjectCollection("treeentryentity")) {
            String entity = entityOfRow.get(row.get("pid"));
            if (row.getBoolean("isfield") && row.getBoolean("isimport") && entity != null) {
                chosen.computeIfAbsent(entity, e -> new ArrayList<>()).add(row);
            }
        }
    }

    public static String build(String entityNumber, long templateId) {
        DynamicObject template = templateId > 0 ? Orm.loadSingle("bos_importtemplate", templateId) : null;
        EntityType type = Meta.type(entityNumber);
        JSONArray formats = new JSONArray();
        JSONObject main = new HostExportFormats(template).format(type, type.getDisplayName().toString(), new int[] {0});
        formats.add(main);
        return formats.toJSONString();
    }

    private JSONObject format(EntityType type, String displayName, int[] col) {
        JSONObject fmt = new JSONObject(true);
        fmt.put("name", type.getName());
        fmt.put("displayName", displayName);
        fmt.put("col", col[0]);
        JSONArray fields = new JSONArray();
        JSONObject properties = new JSONObject(true);
        JSONObject flexColumn = new JSONObject(true);
        JSONObject flexColumnDisplay = new JSONObject(true);
        JSONObject flexColumnDesc = new JSONObject(true);
        for (Object[] f : fields(type)) {
            IDataEntityProperty p = (IDataEntityProperty) f[0];
            DynamicObject row = (DynamicObject) f[1];
            JSONObject prop = property(p, row);
            // a key column: "id" for the bill's, "<entry>.id" for an entry's (the header writes "<entry>_id")
            String name = p == type.getPrimaryKey() && type.getParent() != null ? type.getName() + "." + p.getName() : p.getName();
            if (p == type.getPrimaryKey()) {
                prop.put("InputType", "id");
                prop.put("DisplayName", row != null && row.getString("entityname") != null ? row.getString("entityname") : p.getName());
            }
            fields.add(name);
            properties.put(name, prop);
            List<String[]> split = split(p, row);
            if (split != null) {
                JSONArray names = new JSONArray();
                JSONArray captions = new JSONArray();
                JSONArray descs = new JSONArray();
                for (String[] s : split) {
                    names.add(s[0]);
                    captions.add(s[1].isEmpty() ? prop.getString("DisplayName") : prop.getString("DisplayName") + "." + s[1]);
                    if (s.length > 2) {
                        descs.add(s[2]);
                    }
                }
                flexColumn.put(p.getName(), names);
                flexColumnDisplay.put(p.getName(), captions);
                flexColumnDesc.put(p.getName(), descs);
            }
            col[0] += split == null ? 1 : split.size();
        }
        fmt.put("fields", fields);
        fmt.put("properties", properties);
        fmt.put("flexColumn", flexColumn);
        fmt.put("flexColumnDisplay", flexColumnDisplay);
        fmt.put("flexColumnDesc", flexColumnDesc);
        JSONArray next = new JSONArray();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
                EntityType entry = (EntityType) ((ICollectionProperty) p).getItemType();
                if (!fields(entry).isEmpty()) {
                    next.add(format(entry, entry.getDisplayName().toString(), col));
                }
            }
        }
        fmt.put("next", next);
        fmt.put("hideFieldRow", false);
        fmt.put("exchangeNameAndMark", false);
        fmt.put("enableSetNull", importTemplate);
        return fmt;
    }

    /** The exported fields of a type with their template rows: the template's choice, else every field. */
    private List<Object[]> fields(EntityType type) {
        List<Object[]> result = new ArrayList<>();
        if (chosen != null) {
            for (DynamicObject row : chosen.getOrDefault(type.getName(), new ArrayList<>())) {
                // an entry's key is filed as "<entry>.id"
                IDataEntityProperty p = type.getProperty(row.getString("entitynumber").replaceFirst("^" + type.getName() + "\\.", ""));
                if (p != null && !(p instanceof ICollectionProperty)) {
                    result.add(new Object[] {p, row});
                }
            }
            return result;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if ((p instanceof FieldProp || p instanceof BasedataProp) && p != type.getPrimaryKey()) {
                result.add(new Object[] {p, null});
            }
        }
        return result;
    }

    private static String caption(IDataEntityProperty p) {
        return p instanceof FieldProp ? ((FieldProp) p).getDisplayName().toString()
            : p instanceof BasedataProp ? ((BasedataProp) p).getDisplayName().toString() : p.getName();
    }

    private JSONObject property(IDataEntityProperty p, DynamicObject row) {
        JSONObject prop = new JSONObject(true);
        prop.put("DisplayName", caption(p));
        boolean must = p instanceof FieldProp ? ((FieldProp) p).isMustInput() : p instanceof BasedataProp && ((BasedataProp) p).isMustInput();
        prop.put("MustInput", must || row != null && row.getBoolean("ismustinput"));
        prop.put("PropType", p.getClass().getSimpleName());
        if (p instanceof DecimalProp) {
            prop.put("InputType", "decimal");
            JSONObject decimal = new JSONObject(true);
            decimal.put("precision", ((DecimalProp) p).getScale());
            decimal.put("groupingUsed", false);
            prop.put("DecimalFormat", decimal);
            prop.put("InputDesc", "数值，最多" + ((DecimalProp) p).getScale() + "位小数");
        } else if (p instanceof DateProp) {
            prop.put("InputType", "date");
            prop.put("InputDesc", "yyyy-MM-dd");
        } else if (p instanceof DateTimeProp) {
            prop.put("InputType", "datetime");
            prop.put("InputDesc", "yyyy-MM-dd HH:mm:ss");
        } else if (p instanceof TimeProp) {
            prop.put("InputType", "time");
            prop.put("InputDesc", "HH:mm:ss");
        } else if (p instanceof ComboProp) {
            JSONArray items = new JSONArray();
            for (ValueMapItem item : ((ComboProp) p).getComboItems()) {
                items.add(item.getName() + " # " + item.getValue());
            }
            prop.put("InputType", items);
        } else if (p instanceof FlexProp) {
            prop.put("InputType", "flex");
        } else if (p instanceof BasedataProp) {
            prop.put("InputType", "basedata");
            prop.put("DataKey", JSONArray.parseArray("[\"number\",\"name\"]"));
        } else if (p instanceof MuliLangTextProp) {
            prop.put("InputType", "multilang");
        } else if (p instanceof LargeTextProp) {
            prop.put("InputType", "largetext");
        }
        if (row != null && row.getString("entitydescription") != null && !row.getString("entitydescription").isEmpty()) {
            prop.put("EntityDescription", row.getString("entitydescription"));
        }
        return prop;
    }

    /** The columns of a split field: [name, caption suffix, tip], or null for a one-column field. */
    private List<String[]> split(IDataEntityProperty p, DynamicObject row) {
        List<String[]> cols = new ArrayList<>();
        String key = p.getName();
        if (p instanceof FlexProp) {
            for (int i = 1; i <= FLEX_COLUMNS / 3; i++) {
                cols.add(new String[] {key + ".dim" + i, "维度" + i});
                cols.add(new String[] {key + ".number" + i, "编码" + i});
                cols.add(new String[] {key + ".name" + i, "名称" + i});
            }
        } else if (p instanceof BasedataProp) {
            String shown = row == null ? "number,name"
                : importTemplate ? nonBlank(row.getString("importprop"), "number") : nonBlank(row.getString("exportprop"), "number,name");
            for (String s : shown.split(",")) {
                cols.add(new String[] {key + "." + s.trim(), "number".equals(s.trim()) ? "编码" : "name".equals(s.trim()) ? "名称" : s.trim()});
            }
        } else if (p instanceof MuliLangTextProp) {
            for (kd.bos.lang.Lang lang : kd.bos.lang.Lang.values()) {
                cols.add(new String[] {key + "." + lang.name(), lang.name()});
            }
        } else if (p instanceof LargeTextProp) {
            cols.add(new String[] {key, ""});
        } else {
            return null;
        }
        return cols;
    }

    private static String nonBlank(String s, String otherwise) {
        return s == null || s.trim().isEmpty() ? otherwise : s;
    }
}
