// The program's start. It plays the platform's part from a script of user and host actions, one per line, and
// after each line prints what changed. Usage: java -jar bos-app.jar [--data seed.sql ...] script.txt|-
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.CompareType;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.orm.query.QFilter;

public class Launcher {
    private static final Pattern ENTRY_FIELD = Pattern.compile("(\\w+)\\[(\\d+)\\]\\.(\\w+)");
    private static final Pattern STATIC_CALL = Pattern.compile("([\\w.]+)\\.(\\w+)\\(([^()]*)\\)");
    private static final Pattern FILTER = Pattern.compile("\\s*([\\w.]+)\\s*(>=|<=|<>|!=|=|>|<|like)\\s*'?([^']*)'?\\s*");
    private final PrintStream out;

    public Launcher(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Launcher launcher = new Launcher(out);
        String script = null;
        for (int i = 0; i < args.length; i++) {
            if ("--data".equals(args[i])) {
                Store.runScript(new String(Files.readAllBytes(Paths.get(args[++i])), StandardCharsets.UTF_8), "basedata");
            } else {
                script = args[i];
            }
        }
        if (script == null) {
            out.println("usage: java -jar bos-app.jar [--data seed.sql ...] script.txt|-");
            System.exit(2);
        }
        BufferedReader in = "-".equals(script) ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
            : Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8);
        String line;
        while ((line = in.readLine()) != null) {
            launcher.run(line);
        }
    }

    /** Runs one script line and prints what it changed. */
    public void run(String line) {
        String t = line.trim();
        if (t.isEmpty() || t.startsWith("#")) {
            return;
        }
        out.println("> " + t);
        try {
            String[] w = t.split("\\s+", 2);
            String rest = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "open":
                    open(rest);
                    break;
                case "set":
                    set(rest);
                    break;
                case "click":
                    Control c = view().getControl(rest);
                    if (!c.click()) {
                        out.println("  nothing listens to " + rest);
                    }
                    break;
                case "op":
                    view().invokeOperation(rest);
                    break;
                case "answer":
                    view().answer("yes".equalsIgnoreCase(rest) ? MessageBoxResult.Yes : MessageBoxResult.No);
                    break;
                case "close":
                    view().close();
                    break;
                case "call":
                    call(rest);
                    break;
                case "sql":
                    sql(rest);
                    break;
                case "item":
                    HostList.item(view(), rest);
                    break;
                case "select":
                    HostList.select(view(), Arrays.asList(rest.split("\\s+")));
                    break;
                case "dblclick":
                    HostList.doubleClick(view(), rest);
                    break;
                case "link":
                    HostList.link(view(), rest);
                    break;
                case "return":
                    view().returnDataToParent(keyValues(rest));
                    view().close();
                    break;
                case "node":
                    String[] node = rest.split("\\s+");
                    HostList.node(view(), node[0], node.length > 1 ? node[1] : "");
                    break;
                default:
                    out.println("  unknown action " + w[0]);
            }
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            out.println("  exception " + cause.getClass().getName() + ": " + cause.getMessage());
        }
        for (String change : HostLog.drain()) {
            out.println("  " + change);
        }
    }

    private HostView view() {
        HostView v = HostView.current();
        if (v == null) {
            throw new IllegalStateException("no form is open");
        }
        return v;
    }

    private void open(String rest) {
        String[] w = rest.split("\\s+");
        FormShowParameter p = "list".equals(Meta.kind(w[0])) ? new kd.bos.list.ListShowParameter() : new FormShowParameter();
        p.setFormId(w[0]);
        for (int i = 1; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            p.setCustomParam(kv[0], kv.length > 1 ? kv[1] : "");
        }
        HostView.open(p, null);
    }

    private void set(String rest) {
        String[] w = rest.split("\\s+", 2);
        String value = w.length > 1 ? w[1] : "";
        Matcher m = ENTRY_FIELD.matcher(w[0]);
        if (m.matches()) {
            int row = Integer.parseInt(m.group(2));
            // the user adds a row by typing into the empty row below the last one
            if (row == view().getModel().getEntryRowCount(m.group(1))) {
                view().getModel().createNewEntryRow(m.group(1));
            }
            view().getModel().setValue(m.group(3), value, row);
        } else {
            view().getModel().setValue(w[0], value);
        }
    }

    private void call(String rest) throws Exception {
        List<String> words = words(rest);
        Class<?> cls = Class.forName(words.get(0));
        String name = words.get(1);
        List<String> args = words.subList(2, words.size());
        List<Method> methods = new ArrayList<>(Arrays.asList(cls.getMethods()));
        // an overload that takes a loaded object where the script gives "Class.method(...)" goes first
        methods.sort((a, b) -> Boolean.compare(textForCall(a, args), textForCall(b, args)));
        for (Method m : methods) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i], m.getGenericParameterTypes()[i]);
                }
                Object target = Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    out.println("  returned " + result);
                }
                for (Object v : values) {
                    if (v instanceof FilterContainerInitArgs) {
                        out.println("  " + v);
                    }
                }
                return;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " arguments");
    }

    private static boolean textForCall(Method m, List<String> args) {
        for (int i = 0; i < args.size() && i < m.getParameterCount(); i++) {
            if (STATIC_CALL.matcher(args.get(i)).matches() && m.getParameterTypes()[i] == String.class) {
                return true;
            }
        }
        return false;
    }

    /** Words split at blanks; "..." keeps blanks inside one word. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    /**
     * A script word as the argument a method takes: numbers and flags as such; "view" is the open form; a list of
     * texts is comma-separated; filters are "prop op 'value'" joined by ';'; filter-container arguments are
     * "field:compareId,compareId,...".
     */
    private Object convert(String word, Class<?> type, Type generic) {
        if ("null".equals(word)) {
            return null;
        } else if (type != String.class && STATIC_CALL.matcher(word).matches()) {
            return staticCall(word);
        } else if (type == String.class || type == Object.class) {
            return word;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(word);
        } else if (type == DynamicObject.class) {
            return newObject(word);
        } else if (IFormView.class.isAssignableFrom(type)) {
            return view();
        } else if (type == QFilter.class) {
            return filter(word);
        } else if (type == FilterContainerInitArgs.class) {
            return filterArgs(word);
        } else if (List.class.isAssignableFrom(type)) {
            Type item = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            List<Object> list = new ArrayList<>();
            for (String part : word.split(item == QFilter.class ? ";" : ",")) {
                list.add(item == QFilter.class ? filter(part) : part);
            }
            return list;
        }
        throw new IllegalArgumentException("cannot pass " + word + " as " + type.getName());
    }

    /** "pkg.Class.method(a,b)": the value a static method returns for text arguments (e.g. a loaded object). */
    private static Object staticCall(String word) {
        Matcher m = STATIC_CALL.matcher(word);
        m.matches();
        String[] args = m.group(3).isEmpty() ? new String[0] : m.group(3).split(",");
        try {
            for (Method method : Class.forName(m.group(1)).getMethods()) {
                if (method.getName().equals(m.group(2)) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                    return method.invoke(null, (Object[]) args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(word + ": " + e, e);
        }
        throw new IllegalArgumentException("no static method " + word);
    }

    /** "k=v k2=v2" as a map, the data a dialog hands back to its parent. */
    private static java.util.Map<String, Object> keyValues(String text) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (String kv : text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+")) {
            String[] p = kv.split("=", 2);
            map.put(p[0], p.length > 1 ? p[1] : "");
        }
        return map;
    }

    /** A new row of an entity, "entity" or "entity:field=value;field=value". */
    private static DynamicObject newObject(String text) {
        String[] w = text.split(":", 2);
        DynamicObject row = new DynamicObject(Meta.type(w[0]));
        if (w.length > 1) {
            for (String kv : w[1].split(";")) {
                String[] p = kv.split("=", 2);
                row.set(p[0], p.length > 1 ? p[1] : "");
            }
        }
        return row;
    }

    private static QFilter filter(String text) {
        QFilter result = null;
        for (String part : text.split("(?i)\\s+and\\s+")) {
            Matcher m = FILTER.matcher(part);
            if (!m.matches()) {
                throw new IllegalArgumentException("not a filter: " + part);
            }
            QFilter f = new QFilter(m.group(1), m.group(2), m.group(3));
            result = result == null ? f : result.and(f);
        }
        return result;
    }

    private static FilterContainerInitArgs filterArgs(String text) {
        SchemeFilterView view = new SchemeFilterView();
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(view, view));
        for (String column : text.split(";")) {
            String[] kv = column.split(":", 2);
            List<CompareType> types = new ArrayList<>();
            for (String id : kv[1].split(",")) {
                types.add(new CompareType(id, id));
            }
            view.getFilterColumns().add(new SchemeFilterColumn(kv[0], types));
            args.getCommonFilterColumns().add(new CommonDateFilterColumn(kv[0]));
        }
        return args;
    }

    private void sql(String rest) throws Exception {
        String route = "basedata";
        if (rest.startsWith("@")) {
            String[] w = rest.split("\\s+", 2);
            route = w[0].substring(1);
            rest = w[1];
        }
        try (PreparedStatement ps = Store.prepare(route, rest, null)) {
            if (!ps.execute()) {
                out.println("  " + ps.getUpdateCount() + " rows changed");
                return;
            }
            try (ResultSet rs = ps.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> head = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    head.add(md.getColumnLabel(i).toLowerCase());
                }
                out.println("  " + String.join(" | ", head));
                while (rs.next()) {
                    Object[] row = new Object[head.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    out.println("  " + String.join(" | ", Arrays.stream(row).map(String::valueOf).toArray(String[]::new)));
                }
            }
        }
    }
}
