// Stand-in for the platform's entity metadata item: an element of an entity's design (a field, an entry), by key.
package kd.bos.metadata.entity;

public class EntityItem<T> {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
