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
                case "user":
                    kd.bos.context.RequestContext.get().setUserId(rest);
                    out.println("  user " + rest);
                    break;
                case "upload":
                    upload(rest);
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
        FormShowParameter p = new FormShowParameter();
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
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i], m.getGenericParameterTypes()[i]);
                }
                Object target = Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    WebHost.remember("returned", result);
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
        kd.bos.form.control.AttachmentPanel panel = view().getControl(w[0]);
        if (!panel.upload(new kd.bos.form.control.events.UploadEvent(panel, new Object[] {item}))) {
            out.println("  nothing listens to uploads into " + w[0]);
        }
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
        } else if (type == byte[].class && word.startsWith("@")) {
            try {
                return Files.readAllBytes(Paths.get(word.substring(1)));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        } else if (java.util.Map.class.isAssignableFrom(type)) {
            return com.alibaba.fastjson.JSON.parseObject(word);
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
