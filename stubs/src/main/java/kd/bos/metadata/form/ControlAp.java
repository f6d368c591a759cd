// Stand-in for the platform's control metadata: its key.
package kd.bos.metadata.form;

public class ControlAp<T> {
    private String key;
    private String parentId;
    private int index;

    /** The container's id (a field's entry), or null at the top. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** The position among the container's controls. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
