// Stand-in for the platform's query filter: property, compare operator, value, and nested AND/OR filters.
package kd.bos.orm.query;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * A filter written as text: conditions "field op value" joined by "and" / "or" (left to right), values
     * quoted ('text'), numbers, or "?" taking the next parameter.
     */
    public static QFilter of(String expression, Object... params) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
            "(?i)\\s*([\\w.]+)\\s*(<>|!=|>=|<=|=|>|<|not\\s+in|in|not\\s+like|like|is\\s+not\\s+null|is\\s+null)\\s*"
                + "('(?:[^']|'')*'|\\([^)]*\\)|\\?|[-\\w.]+)?\\s*(and|or)?")
            .matcher(expression.trim());
        QFilter first = null;
        String join = null;
        int pos = 0;
        int param = 0;
        while (pos < expression.trim().length() && m.find(pos) && m.start() == pos) {
            String cp = m.group(2).replaceAll("\\s+", " ").toLowerCase();
            String text = m.group(3);
            Object value = null;
            if ("?".equals(text)) {
                value = params[param++];
            } else if (text != null) {
                value = literal(text);
            }
            QFilter f = new QFilter(m.group(1), cp, value);
            if (first == null) {
                first = f;
            } else if ("or".equalsIgnoreCase(join)) {
                first.or(f);
            } else {
                first.and(f);
            }
            join = m.group(4);
            pos = m.end();
        }
        if (first == null || pos < expression.trim().length()) {
            throw new IllegalArgumentException("filter expression " + expression);
        }
        return first;
    }

    private static Object literal(String text) {
        if (text.startsWith("'")) {
            return text.substring(1, text.length() - 1).replace("''", "'");
        }
        if (text.startsWith("(")) {
            List<Object> list = new ArrayList<>();
            for (String s : text.substring(1, text.length() - 1).split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(literal(s.trim()));
                }
            }
            return list;
        }
        try {
            return text.contains(".") ? (Object) new java.math.BigDecimal(text) : (Object) Long.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean includeChildren) {
        return nests;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ').append(text(value));
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    private static String text(Object v) {
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        } else if (v instanceof String) {
            return "'" + v + "'";
        } else if (v instanceof Collection || v instanceof Object[]) {
            Collection<?> c = v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v);
            StringBuilder sb = new StringBuilder("(");
            for (Object o : c) {
                sb.append(sb.length() > 1 ? "," : "").append(text(o));
            }
            return sb.append(')').toString();
        }
        return String.valueOf(v);
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
