// Stand-in for the platform's value comparator of a property: whether a value is the property's empty value.
package kd.bos.entity;

public class ValueComparator {

    /** True for a value that counts as empty: null, blank text, a zero number. */
    public boolean compareValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0L && ((Number) value).doubleValue() == 0d;
        }
        return value.toString().trim().isEmpty();
    }
}
