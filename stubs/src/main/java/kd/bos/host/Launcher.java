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
        WebHost.stop();
    }

    /** Runs one script line and prints what it changed. */
    public void run(String line) {
        String t = line.trim();
        if (t.isEmpty() || t.startsWith("#")) {
            return;
        }
        try {
            t = WebHost.substitute(t);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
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
                case "print":
                    out.println("  " + HostPrint.print(rest));
                    break;
                case "xls":
                    out.println("  " + HostPrint.xls(rest));
                    break;
                case "run":
                    runTask(rest);
                    break;
                case "cache":
                    cache(rest);
                    break;
                case "item":
                    HostList.item(view(), rest);
                    break;
                case "node":
                    node(rest);
                    break;
                case "search":
                    search(rest);
                    break;
                case "list":
                    list(rest);
                    break;
                case "bill":
                    bill(rest);
                    break;
                case "show":
                    show(rest);
                    break;
                case "within":
                    within(rest);
                    break;
                case "select":
                    if (view().controls().get(HostList.LIST) instanceof kd.bos.list.BillList) {
                        HostList.select(view(), words(rest));
                    } else {
                        select(rest);
                    }
                    break;
                case "dblclick":
                    HostList.doubleClick(view(), rest);
                    break;
                case "link":
                    HostList.link(view(), rest);
                    break;
                case "return":
                    // JSON (a list or map, as a platform dialog hands back), or words k=v whose value may be JSON
                    if (rest.trim().startsWith("[") || rest.trim().startsWith("{")) {
                        view().returnDataToParent(com.alibaba.fastjson.JSON.parse(rest.trim()));
                    } else {
                        java.util.Map<String, Object> data = keyValues(rest.trim().isEmpty() ? new String[0] : rest.trim().split("\\s+"));
                        // a value written as JSON (a list of rows, an object) is handed back as such
                        data.replaceAll((k, v) -> v.toString().matches("(?s)\\[.*]|\\{\".*}") ? com.alibaba.fastjson.JSON.parse(v.toString()) : v);
                        view().returnDataToParent(data);
                    }
                    view().close();
                    break;
                case "f7":
                    if (view().getControl(rest) instanceof kd.bos.form.field.BasedataEdit) {
                        view().<kd.bos.form.field.BasedataEdit>getControl(rest).f7();
                    } else if (view().getControl(rest) instanceof kd.bos.form.field.OrgEdit) {
                        ((kd.bos.form.field.OrgEdit) view().getControl(rest)).f7();
                    } else {
                        // a field whose editor no plug-in asks for: a plain editor opens its list
                        kd.bos.form.field.BasedataEdit edit = new kd.bos.form.field.BasedataEdit();
                        edit.setKey(rest);
                        edit.setView(view());
                        edit.f7();
                    }
                    break;
                case "user":
                    kd.bos.context.RequestContext.get().setUserId(rest);
                    out.println("  current user " + rest);
                    break;
                case "get":
                    out.println("  " + WebHost.request("GET", rest, new ArrayList<>()));
                    break;
                case "post":
                    List<String> fields = words(rest);
                    out.println("  " + WebHost.request("POST", fields.get(0), fields.subList(1, fields.size())));
                    break;
                case "serve":
                    serve(rest);
                    break;
                case "upload":
                    upload(rest);
                    break;
                case "event":
                    event(rest);
                    break;
                case "design":
                    design(rest);
                    break;
                default:
                    out.println("  unknown action " + w[0]);
            }
            HostView.runPosted();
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
        p.getCustomParams().putAll(keyValues(Arrays.copyOfRange(w, 1, w.length)));
        // "@app=<app>": the form is opened from that app's menu (its show parameter carries the app)
        Object app = p.getCustomParams().remove("@app");
        if (app != null) {
            p.setAppId(app.toString());
        }
        HostView.open(p, null);
    }

    private void set(String rest) {
        String[] w = rest.split("\\s+", 2);
        String value = w.length > 1 ? w[1] : "";
        Matcher m = ENTRY_FIELD.matcher(w[0]);
        JSONObjectHolder grid = new JSONObjectHolder(Meta.get(view().getEntityId()));
        if ("FilterGrid".equals(grid.control(w[0]))) {
            // the user enters a condition in a filter grid: {"filterRow": [{"fieldName", "compareType", "value"}]}
            view().<kd.bos.form.control.FilterGrid>getControl(w[0]).setFilterCondition(
                com.alibaba.fastjson.JSON.parseObject(value, kd.bos.entity.filter.FilterCondition.class));
        } else if (m.matches()) {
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
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.get(i), m.getParameterTypes()[i], m.getGenericParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    // the words do not fit this overload's parameters: another one of the name may take them
                    if (methods.stream().anyMatch(o -> o != m && o.getName().equals(name) && o.getParameterCount() == args.size())) {
                        continue;
                    }
                    throw e;
                }
                Object target = Modifier.isStatic(m.getModifiers()) ? null : instance(cls);
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    WebHost.remember("returned", result);
                    out.println("  returned " + (result instanceof byte[] ? bytes((byte[]) result) : result));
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

    /** A form's metadata, asked for its controls' kinds. */
    private static final class JSONObjectHolder {
        private final com.alibaba.fastjson.JSONObject meta;

        JSONObjectHolder(com.alibaba.fastjson.JSONObject meta) {
            this.meta = meta;
        }

        String control(String key) {
            return meta == null || meta.getJSONObject("controls") == null ? null : meta.getJSONObject("controls").getString(key);
        }
    }

    /** Bytes a call returns: their number (and a PDF's pages). */
    private static String bytes(byte[] b) {
        String text = b.length + " bytes";
        if (b.length > 4 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
            try {
                text = "PDF of " + new com.lowagie.text.pdf.PdfReader(b).getNumberOfPages() + " pages, " + text;
            } catch (java.io.IOException e) {
                text += " (not a readable PDF)";
            }
        }
        return text;
    }

    /** A new instance, or the shared one a class hands out when it has no public constructor. */
    private static Object instance(Class<?> cls) throws Exception {
        try {
            return cls.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0 && m.getReturnType() == cls) {
                    return m.invoke(null);
                }
            }
            throw e;
        }
    }

    private static boolean textForCall(Method m, List<String> args) {
        for (int i = 0; i < args.size() && i < m.getParameterCount(); i++) {
            if (STATIC_CALL.matcher(args.get(i)).matches() && m.getParameterTypes()[i] == String.class) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the web layer up on a port for a browser or curl, for the seconds given (default: until stopped). */
    private void serve(String rest) throws Exception {
        String[] w = rest.trim().split("\\s+");
        int port = WebHost.start(Integer.parseInt(w[0]));
        WebHost.bind(kd.bos.context.RequestContext.get());
        out.println("  serving http://127.0.0.1:" + port + WebHost.CONTEXT + "/");
        Thread.sleep(w.length > 1 ? Long.parseLong(w[1]) * 1000L : Long.MAX_VALUE);
        WebHost.stop();
    }

    /** The user uploads a file into an attachment panel: the file goes to the temp-file cache, then to the panel. */
    private void upload(String rest) throws Exception {
        String[] w = rest.trim().split("\\s+", 2);
        java.nio.file.Path file = Paths.get(w[1]);
        String url = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache()
            .saveAsUrl(file.getFileName().toString(), Files.newInputStream(file), 7200);
        url = kd.bos.context.RequestContext.get().getClientFullContextPath() + url;
        java.util.Map<String, Object> item = new java.util.HashMap<>();
        item.put("name", file.getFileName().toString());
        item.put("uid", "rc-upload-" + Store.newId());
        item.put("url", url);
        if (view().getControl(w[0]) instanceof kd.bos.form.field.AttachmentEdit) {
            fieldUpload(w[0], item);
            return;
        }
        kd.bos.form.control.AttachmentPanel panel = view().getControl(w[0]);
        if (!panel.upload(new kd.bos.form.control.events.UploadEvent(panel, new Object[] {item}))) {
            out.println("  nothing listens to uploads into " + w[0]);
        }
    }

    /**
     * An upload into an attachment field: the client posts the field's list of files; the bill plug-ins'
     * beforeFieldPostBack may change it (e.g. the file's url) before the field takes it. The url it keeps is ${url}.
     */
    private void fieldUpload(String key, java.util.Map<String, Object> item) {
        java.util.Map<String, Object> posted = new java.util.LinkedHashMap<>(item);
        List<Object> value = new ArrayList<>(java.util.Collections.singletonList(posted));
        kd.bos.form.events.BeforeFieldPostBackEvent e = new kd.bos.form.events.BeforeFieldPostBackEvent(view().getControl(key), key, value);
        for (kd.bos.form.plugin.AbstractFormPlugin p : view().getPlugins()) {
            if (p instanceof kd.bos.bill.AbstractBillPlugIn) {
                ((kd.bos.bill.AbstractBillPlugIn) p).beforeFieldPostBack(e);
            }
        }
        out.println("  field " + key + " takes " + posted.get("name") + (posted.get("url").equals(item.get("url")) ? "" : " at a new url"));
        WebHost.remember("url", posted.get("url"));
    }

    /** A control of the form in front sends a custom event: "event <control> <name> [arguments | @file]". */
    private void event(String rest) throws java.io.IOException {
        String[] w = rest.trim().split("\\s+", 3);
        String args = w.length > 2 ? w[2] : null;
        if (args != null && args.startsWith("@")) {
            args = new String(Files.readAllBytes(Paths.get(args.substring(1))), StandardCharsets.UTF_8);
        }
        kd.bos.form.events.CustomEventArgs e = new kd.bos.form.events.CustomEventArgs(view().getControl(w[0]), w[0], w[1], args);
        for (kd.bos.form.plugin.AbstractFormPlugin p : view().getPlugins()) {
            p.customEvent(e);
        }
    }

    /** The user edits the template in the print designer: its content becomes a JSON file's. */
    private void design(String rest) throws java.io.IOException {
        String[] w = rest.trim().split("\\s+", 2);
        kd.bos.form.control.PrintDesigner designer = view().getControl(w[0]);
        designer.setContent(com.alibaba.fastjson.JSON.parseObject(new String(Files.readAllBytes(Paths.get(w[1])),
            StandardCharsets.UTF_8)));
        out.println("  " + w[0] + " content from " + w[1]);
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
     * "field:compareId,compareId,..."; a list of beans is "pkg.Class:[JSON objects]" (a list of the class's beans),
     * or JSON of the list's element class.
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
        } else if (type == byte[].class && word.startsWith("@")) {
            try {
                return Files.readAllBytes(Paths.get(word.substring(1)));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        } else if (type == kd.bos.dataentity.entity.LocaleString.class && !word.startsWith("{")) {
            return new kd.bos.dataentity.entity.LocaleString(word);
        } else if (java.util.Map.class.isAssignableFrom(type)) {
            return com.alibaba.fastjson.JSON.parseObject(word);
        } else if (IFormView.class.isAssignableFrom(type)) {
            return view();
        } else if (type == QFilter.class) {
            return filter(word);
        } else if (type == FilterContainerInitArgs.class) {
            return filterArgs(word);
        } else if (List.class.isAssignableFrom(type) && word.matches("(?s)[\\w.]+:\\[.*")) {
            int colon = word.indexOf(':');
            try {
                return new ArrayList<Object>(com.alibaba.fastjson.JSON.parseArray(word.substring(colon + 1), Class.forName(word.substring(0, colon))));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no class " + word.substring(0, colon));
            }
        } else if (List.class.isAssignableFrom(type) && word.startsWith("[") && generic instanceof ParameterizedType
            && ((ParameterizedType) generic).getActualTypeArguments()[0] instanceof Class
            && ((ParameterizedType) generic).getActualTypeArguments()[0] != Object.class
            && ((ParameterizedType) generic).getActualTypeArguments()[0] != String.class) {
            return new ArrayList<Object>(com.alibaba.fastjson.JSON.parseArray(word, (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0]));
        } else if (List.class.isAssignableFrom(type) && word.startsWith("[")) {
            return com.alibaba.fastjson.JSON.parseArray(word);
        } else if (List.class.isAssignableFrom(type)) {
            Type item = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            boolean number = item == Long.class || item == Integer.class;
            if (item instanceof Class && item != String.class && item != Object.class && item != QFilter.class && !number) {
                // words make no list of other objects (a file's "@path" is not a list of print jobs)
                throw new IllegalArgumentException("no list of " + ((Class<?>) item).getName() + " in " + word);
            }
            List<Object> list = new ArrayList<>();
            for (String part : word.split(item == QFilter.class ? ";" : ",")) {
                list.add(item == QFilter.class ? filter(part) : number ? convert(part, (Class<?>) item, item) : part);
            }
            return list;
        } else if (type == java.util.Locale.class) {
            return java.util.Locale.forLanguageTag(word.replace('_', '-'));
        }
        try {
            // a value type built from the word, such as a print variant: numbers as numbers
            return type.getConstructor(Object.class).newInstance(word.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(word) : word);
        } catch (ReflectiveOperationException e) {
            try {
                return type.getConstructor(String.class).newInstance(word);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalArgumentException("cannot pass " + word + " as " + type.getName());
            }
        }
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

    /** Script words "k=v" as a map: custom parameters, task parameters, the data a dialog hands back. */
    private static java.util.Map<String, Object> keyValues(String[] words) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (String kv : words) {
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

    /** A scheduled task as the platform's schedule starts it: a new instance, its parameters, run on this thread. */
    private void runTask(String rest) throws Exception {
        List<String> words = words(rest);
        Object task = Class.forName(words.get(0)).getDeclaredConstructor().newInstance();
        java.util.Map<String, Object> params = keyValues(words.subList(1, words.size()).toArray(new String[0]));
        if (task instanceof kd.bos.schedule.executor.AbstractTask) {
            // the schedule gives the task an id and its parameters; a list task's parent is the list in front
            String taskId = "task" + Store.newId();
            ((kd.bos.schedule.executor.AbstractTask) task).setTaskId(taskId);
            WebHost.remember("taskid", taskId);
            if (HostView.current() != null) {
                params.putIfAbsent("parentpageid", HostView.current().getPageId());
            }
            params.replaceAll((k, v) -> "true".equals(v) || "false".equals(v) ? (Object) Boolean.valueOf((String) v) : v);
            ((kd.bos.schedule.executor.AbstractTask) task).execute(kd.bos.context.RequestContext.get(), params);
        } else if (task instanceof Runnable) {
            ((Runnable) task).run();
        } else {
            task.getClass().getMethod("execute", java.util.Map.class).invoke(task, params);
        }
        out.println("  task " + words.get(0) + " ended");
    }

    /** Opens a form from the form in front (its parent), as the form's plug-in or menu does. */
    private void show(String rest) {
        String[] w = rest.split("\\s+");
        FormShowParameter p = "list".equals(Meta.kind(w[0])) ? new kd.bos.list.ListShowParameter() : new FormShowParameter();
        p.setFormId(w[0]);
        p.getCustomParams().putAll(keyValues(Arrays.copyOfRange(w, 1, w.length)));
        view().showForm(p);
    }

    /** Runs a line in an open form that is not in front (e.g. one shown inside a container): "within <form> <line>". */
    private void within(String rest) {
        String[] w = rest.split("\\s+", 2);
        HostView target = null;
        for (HostView v = view(); v != null && target == null; v = (HostView) v.getParentView()) {
            target = v.getEntityId().equals(w[0]) ? v : null;
        }
        if (target == null) {
            target = HostView.latest(w[0]);
        }
        if (target == null) {
            throw new IllegalStateException("no open form " + w[0]);
        }
        HostView.inFront(target, () -> run(w[1]));
    }

    /** The user picks rows (by key) in the list in front and confirms: the rows go back to the form that opened it. */
    private void select(String rest) {
        HostView list = view();
        String entity = Meta.get(list.getEntityId()) != null && Meta.get(list.getEntityId()).getString("entity") != null
            ? Meta.get(list.getEntityId()).getString("entity") : list.getEntityId();
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = new kd.bos.entity.datamodel.ListSelectedRowCollection();
        for (String key : rest.split("\\s+")) {
            Object pk = Meta.type(entity).getPrimaryKey().getPropertyType() == Long.class ? (Object) Long.valueOf(key) : key;
            kd.bos.dataentity.entity.DynamicObject row = Orm.loadSingle(entity, pk);
            kd.bos.entity.datamodel.ListSelectedRow r = new kd.bos.entity.datamodel.ListSelectedRow(pk);
            if (row != null) {
                r.setName(row.getString("name"));
                r.setNumber(row.getString("number"));
            }
            rows.add(r);
        }
        list.returnDataToParent(rows);
        list.close();
    }

    /** The user clicks a tree node of the form in front. */
    private void node(String rest) {
        String[] w = rest.split("\\s+");
        String id = w[0];
        for (Control c : new ArrayList<>(view().controls().values())) {
            if (c instanceof kd.bos.form.control.TreeView) {
                kd.bos.form.control.TreeView tree = (kd.bos.form.control.TreeView) c;
                if (tree.click(w.length > 1 ? w[1] : tree.parentOf(id), id)) {
                    return;
                }
            }
        }
        out.println("  no tree listens to " + id);
    }

    /** The user types into the search box of the form in front and presses Enter. */
    private void search(String text) {
        for (Control c : new ArrayList<>(view().controls().values())) {
            if (c instanceof kd.bos.form.control.Search && ((kd.bos.form.control.Search) c).enter(text)) {
                return;
            }
        }
        out.println("  no search box listens");
    }

    /**
     * Opens a list form (metadata "kind": "list", "entity": the entity it lists, "columns": those printed) with
     * optional custom parameters k=v and an optional filter "prop op 'value' and ...": its plug-ins set the filter and may supply the data provider; the
     * first page of rows is printed.
     */
    private void list(String rest) {
        String[] w = rest.split("\\s+", 2);
        kd.bos.list.ListShowParameter p = new kd.bos.list.ListShowParameter();
        p.setFormId(w[0]);
        while (w.length > 1 && w[1].matches("\\w+=\\S+(\\s.*)?")) {
            String[] next = w[1].split("\\s+", 2);
            String[] kv = next[0].split("=", 2);
            p.setCustomParam(kv[0], kv[1]);
            w = next.length > 1 ? new String[] {w[0], next[1]} : new String[] {w[0]};
        }
        HostView v = HostView.open(p, null);
        com.alibaba.fastjson.JSONObject meta = Meta.get(w[0]);
        List<QFilter> filters = new ArrayList<>();
        if (w.length > 1) {
            filters.add(filter(w[1]));
        }
        kd.bos.form.events.BeforeCreateListDataProviderArgs args = new kd.bos.form.events.BeforeCreateListDataProviderArgs(v);
        for (kd.bos.list.plugin.AbstractListPlugin lp : HostList.listPlugins(v)) {
            lp.preOpenForm(new kd.bos.form.events.PreOpenFormEventArgs(v, p));
            lp.setFilter(new kd.bos.form.events.SetFilterEvent(v, filters));
            lp.beforeCreateListDataProvider(args);
        }
        kd.bos.mvc.list.ListDataProvider provider = args.getListDataProvider() == null ? new kd.bos.mvc.list.ListDataProvider()
            : args.getListDataProvider();
        provider.setEntityId(meta.getString("entity"));
        provider.setQFilters(filters);
        List<String> columns = meta.getJSONArray("columns").toJavaList(String.class);
        out.println("  " + String.join(" | ", columns) + (p.isMultiSelect() ? "" : "   (single select)"));
        for (kd.bos.dataentity.entity.DynamicObject row : provider.getData(0, 100)) {
            List<String> cells = new ArrayList<>();
            for (String col : columns) {
                cells.add(String.valueOf(row.get(col)));
            }
            out.println("  " + String.join(" | ", cells));
        }
    }

    /** Opens a stored row in its bill form; from an open list, the list's plug-ins prepare the form first. */
    private void bill(String rest) {
        String[] w = rest.split("\\s+");
        FormShowParameter p = new kd.bos.bill.BillShowParameter();
        p.setFormId(w[0]);
        p.setPkId(Meta.type(w[0]).getPrimaryKey().getPropertyType() == Long.class ? (Object) Long.valueOf(w[1]) : w[1]);
        p.getCustomParams().putAll(keyValues(Arrays.copyOfRange(w, 2, w.length)));
        HostView list = HostView.current();
        if (list != null) {
            for (kd.bos.list.plugin.AbstractListPlugin lp : HostList.listPlugins(list)) {
                lp.beforeShowBill(new kd.bos.list.events.BeforeShowBillFormEvent(list, (kd.bos.bill.BillShowParameter) p));
            }
        }
        // the bill's page id, for a form that works on the open bill (e.g. ${pageid} in a later "show")
        WebHost.remember("pageid", HostView.open(p, list).getPageId());
    }

    /** Prints a cache region's values, all of them or the keys named. */
    private void cache(String rest) {
        List<String> words = words(rest);
        kd.bos.cache.MemoryCache region = kd.bos.cache.MemoryCache.region(words.get(0));
        List<String> keys = words.size() > 1 ? words.subList(1, words.size()) : new ArrayList<>(region.keys());
        java.util.Collections.sort(keys);
        for (String key : keys) {
            Object v = region.get(key);
            String text = String.valueOf(v);
            if (v instanceof java.util.Map) {
                // a hash's fields can be used in later lines, e.g. ${url}
                ((java.util.Map<?, ?>) v).forEach((f, fv) -> WebHost.remember(String.valueOf(f), fv));
            }
            out.println("  " + key + " = " + (text.length() > 200 ? text.substring(0, 200) + "…" : text));
        }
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
                int rows = 0;
                Object[] row = null;
                while (rs.next()) {
                    row = new Object[head.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows++;
                    out.println("  " + String.join(" | ", Arrays.stream(row).map(String::valueOf).toArray(String[]::new)));
                }
                // the columns of a single row can be used later: ${column}
                for (int i = 0; rows == 1 && i < row.length; i++) {
                    WebHost.remember(head.get(i), row[i]);
                }
            }
        }
    }
}
