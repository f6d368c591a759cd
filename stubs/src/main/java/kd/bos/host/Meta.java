// Stand-in for the platform's metadata store. Each form or entity is one resource file
// metadata/<number>.json in the part that holds its plug-in:
//   {"kind": "form|param|bill|list", "plugins": [class names], "table": "t_x", "route": "basedata",
//    "pk": "long|text", "fields": {"name": "type [ref=entity] [col=column]"},
//    "entries": {"entry": {"table": "t_x_e", "fields": {...}}}, "operations": {"opkey": "optype"}}
// Field types: text, integer, long, decimal, amount, boolean, date, datetime, time (seconds), combo, basedata (with
// ref=), org (ref bos_org), multilang (its texts per locale in the table's _L table), largetext (a long text). A field x is column fx. Flags
// after the type: "must" (must input), "label=Caption", "scale=n" (decimals), "ctrl=field" (the field that sets an
// amount's precision), "items=v:Caption,..." (combo), "strict" (a reference to a missing row is null).
// "printcount": how often a bill was printed (the print operations count it).
// "kind": "bill" makes a bill entity type, "basedata" (or "modelType": "BaseFormModel") a base-data one; an entry may
// name its caption ("name") and be a tree entry ("tree": true).
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;

public class Meta {
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** The metadata of a form or entity, or null when none ships. */
    public static JSONObject get(String number) {
        if (number == null) {
            return null;
        }
        return FILES.computeIfAbsent(number, n -> {
            String text = resource("metadata/" + n + ".json");
            return text == null ? new JSONObject() : JSON.parseObject(text, Feature.OrderedField);
        }).isEmpty() ? null : FILES.get(number);
    }

    public static boolean exists(String number) {
        return get(number) != null;
    }

    public static String resource(String name) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(name)) {
            // a run's own forms (e.g. an example's bill) may come from the folder -Dhost.resources names
            Path own = System.getProperty("host.resources") == null ? null : Paths.get(System.getProperty("host.resources"), name);
            if (in == null && own != null && Files.isRegularFile(own)) {
                return new String(Files.readAllBytes(own), StandardCharsets.UTF_8);
            }
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the resources in a classpath folder, from every part and from the run's own folder. */
    public static List<String> list(String folder) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = Meta.class.getClassLoader().getResources(folder);
            for (URL url : Collections.list(urls)) {
                if ("jar".equals(url.getProtocol())) {
                    for (JarEntry e : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                        if (e.getName().startsWith(folder + "/") && !e.isDirectory()) {
                            names.add(e.getName().substring(folder.length() + 1));
                        }
                    }
                } else {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).forEach(f -> names.add(dir.relativize(f).toString()));
                    }
                }
            }
            // a run's own metadata (-Dhost.resources) gets its tables too
            Path own = System.getProperty("host.resources") == null ? null : Paths.get(System.getProperty("host.resources"), folder);
            if (own != null && Files.isDirectory(own)) {
                try (Stream<Path> files = Files.list(own)) {
                    files.filter(Files::isRegularFile).map(f -> f.getFileName().toString()).filter(n -> !names.contains(n)).forEach(names::add);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(names);
        return names;
    }

    public static List<String> plugins(String number) {
        JSONObject m = get(number);
        return m == null || !m.containsKey("plugins") ? new ArrayList<>() : m.getJSONArray("plugins").toJavaList(String.class);
    }

    public static String kind(String number) {
        JSONObject m = get(number);
        return m == null ? "form" : m.getString("kind") == null ? "form" : m.getString("kind");
    }

    public static String route(String number) {
        JSONObject m = get(number);
        return m == null || m.getString("route") == null ? "basedata" : m.getString("route");
    }

    /** The entity type built from the metadata; a form without a file gets an empty type. */
    public static MainEntityType type(String number) {
        return TYPES.computeIfAbsent(number, n -> {
            JSONObject m = get(n);
            MainEntityType type = newType(n, m);
            if (m == null) {
                return type;
            }
            type.setAlias(m.getString("table"));
            type.setDBRouteKey(route(n));
            build(type, m, "fid");
            JSONObject entries = m.getJSONObject("entries");
            if (entries != null) {
                for (String entry : entries.keySet()) {
                    JSONObject em = entries.getJSONObject(entry);
                    // "tree": true makes a tree entry (rows with a parent row, "pid")
                    kd.bos.entity.EntryType itemType = em.getBooleanValue("tree") ? new kd.bos.entity.TreeEntryType(entry)
                        : new kd.bos.entity.EntryType(entry);
                    itemType.setParent(type);
                    itemType.setDisplayName(em.getString("name"));
                    itemType.setAlias(em.getString("table"));
                    build(itemType, em, "fentryid");
                    itemType.registerProperty(new DynamicSimpleProperty("seq", Integer.class,
                        em.getString("table") == null ? null : "fseq", 0), false);
                    type.registerProperty(new kd.bos.entity.property.EntryProp(entry, itemType), false);
                }
            }
            return type;
        });
    }

    /** A bill's or base data's own type (base data: kind "basedata" or "modelType": "BaseFormModel"), else a main entity type. */
    private static MainEntityType newType(String number, JSONObject m) {
        String kind = m == null ? null : m.getString("kind");
        if ("basedata".equals(kind) || m != null && "BaseFormModel".equals(m.getString("modelType"))) {
            return new kd.bos.entity.BasedataEntityType(number);
        }
        return "bill".equals(kind) ? new kd.bos.entity.BillEntityType(number) : new MainEntityType(number);
    }

    private static void build(DynamicObjectType type, JSONObject m, String pkColumn) {
        boolean stored = m.getString("table") != null;
        boolean textPk = "text".equals(m.getString("pk"));
        // a numeric key is the platform's primary-key field
        type.registerProperty(textPk ? new DynamicSimpleProperty("id", String.class, stored ? pkColumn : null, "")
            : new kd.bos.entity.property.PKFieldProp("id", stored ? pkColumn : null), true);
        JSONObject fields = m.getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            String name = f.getKey();
            String[] spec = f.getValue().toString().split("\\s+");
            String column = stored ? "f" + name : null;
            String ref = null;
            for (String s : spec) {
                if (s.startsWith("col=")) {
                    column = s.substring(4);
                } else if (s.startsWith("ref=")) {
                    ref = s.substring(4);
                }
            }
            DynamicProperty prop = property(name, spec[0], column, ref);
            for (String s : spec) {
                if (s.equals("must") && prop instanceof kd.bos.entity.property.FieldProp) {
                    ((kd.bos.entity.property.FieldProp) prop).setMustInput(true);
                } else if (s.equals("strict") && prop instanceof kd.bos.entity.property.BasedataProp) {
                    ((kd.bos.entity.property.BasedataProp) prop).setStrict(true);
                } else if (s.equals("must") && prop instanceof kd.bos.entity.property.BasedataProp) {
                    ((kd.bos.entity.property.BasedataProp) prop).setMustInput(true);
                } else if (s.startsWith("label=") && prop instanceof kd.bos.entity.property.FieldProp) {
                    ((kd.bos.entity.property.FieldProp) prop).setDisplayName(new kd.bos.dataentity.entity.LocaleString(s.substring(6)));
                } else if (s.startsWith("label=") && prop instanceof kd.bos.entity.property.BasedataProp) {
                    ((kd.bos.entity.property.BasedataProp) prop).setDisplayName(new kd.bos.dataentity.entity.LocaleString(s.substring(6)));
                } else if (s.startsWith("scale=") && prop instanceof kd.bos.entity.property.DecimalProp) {
                    ((kd.bos.entity.property.DecimalProp) prop).setScale(Integer.parseInt(s.substring(6)));
                } else if (s.startsWith("ctrl=") && prop instanceof kd.bos.entity.property.DecimalProp) {
                    ((kd.bos.entity.property.DecimalProp) prop).setControlPropName(s.substring(5));
                } else if (s.startsWith("items=") && prop instanceof kd.bos.entity.property.ComboProp) {
                    // items=value:Caption,value:Caption
                    for (String item : s.substring(6).split(",")) {
                        String[] vc = item.split(":", 2);
                        ((kd.bos.entity.property.ComboProp) prop).getComboItems().add(new kd.bos.entity.ValueMapItem(vc[0],
                            new kd.bos.dataentity.entity.LocaleString(vc.length > 1 ? vc[1] : vc[0])));
                    }
                }
            }
            type.registerProperty(prop, false);
            if (prop instanceof kd.bos.entity.property.LargeTextProp) {
                // a large text keeps its full text in the companion "<field>_tag" (column "<column>_tag")
                type.registerProperty(new DynamicSimpleProperty(name + "_tag", String.class, column == null ? null : column + "_tag", null), false);
            }
        }
    }

    private static DynamicProperty property(String name, String kind, String column, String ref) {
        switch (kind) {
            case "integer":
                return new kd.bos.entity.property.IntegerProp(name, column);
            case "long":
                return new kd.bos.entity.property.FieldProp(name, Long.class, column, 0L);
            case "decimal":
                return new kd.bos.entity.property.DecimalProp(name, column);
            case "amount":
                return new kd.bos.entity.property.AmountProp(name, column);
            case "datetime":
                return new kd.bos.entity.property.DateTimeProp(name, column);
            case "time":
                return new kd.bos.entity.property.TimeProp(name, column);
            case "combo":
                return new kd.bos.entity.property.ComboProp(name, column);
            case "boolean":
                return new kd.bos.entity.property.BooleanProp(name, column);
            case "date":
                return new kd.bos.entity.property.DateProp(name, column);
            case "multilang":
                return new kd.bos.entity.property.MuliLangTextProp(name, column);
            case "basedata":
                return new kd.bos.entity.property.BasedataProp(name, column, ref);
            case "org":
                return new kd.bos.entity.property.OrgProp(name, column, ref == null ? "bos_org" : ref);
            case "largetext":
                return new kd.bos.entity.property.LargeTextProp(name, column);
            case "printcount":
                return new kd.bos.entity.property.PrintCountProp(name, column);
            default:
                return new kd.bos.entity.property.TextProp(name, column);
        }
    }
}
