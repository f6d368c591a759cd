// Stand-in for the platform's key-value pair: a list column's key, its caption (or a nested caption and children)
// and an extension array (column type, width, alignment).
package kd.bos.entity.datamodel;

public class KeyValue {
    public String key;
    public Object value;
    public Object[] extend;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key, Object value, Object[] extend) {
        this(key, value);
        this.extend = extend;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
