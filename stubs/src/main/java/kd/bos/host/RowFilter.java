// Host: a filter condition tested on a value in memory (entry rows a query of entry fields keeps).
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public final class RowFilter {

    private RowFilter() {
    }

    /** Whether value passes "value cp expected" (=, <>, !=, >, >=, <, <=, in, not in, like, is null, is not null). */
    public static boolean test(Object value, String cp, Object expected) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        String op = cp.trim().toLowerCase();
        switch (op) {
            case "is null":
                return value == null || value.toString().isEmpty();
            case "is not null":
                return !(value == null || value.toString().isEmpty());
            case "in":
            case "not in": {
                Collection<?> c = expected instanceof Collection ? (Collection<?>) expected
                    : expected instanceof Object[] ? Arrays.asList((Object[]) expected) : Collections.singletonList(expected);
                boolean found = false;
                for (Object o : c) {
                    found |= compare(value, o) == 0;
                }
                return op.equals("in") == found;
            }
            case "like":
            case "not like": {
                String pattern = String.valueOf(expected).replace("%", ".*").replace("_", ".");
                return op.equals("like") == (value != null && value.toString().matches(pattern));
            }
            default:
                if (value == null) {
                    return false;
                }
                int c = compare(value, expected);
                switch (op) {
                    case "=":
                        return c == 0;
                    case "<>":
                    case "!=":
                        return c != 0;
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("compare operator " + cp);
                }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean truth(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }
}
