// Stand-in for the platform's list field metadata (a field key a dynamic-text column uses).
package kd.bos.list;

public class ListFieldMeta {
    private final String key;

    public ListFieldMeta(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
