// Stand-in for the platform's metadata base: id and app.
package kd.bos.metadata;

public abstract class AbstractMetadata {
    private final String id;
    private final String bizappId;

    protected AbstractMetadata(String id, String bizappId) {
        this.id = id;
        this.bizappId = bizappId;
    }

    public String getId() {
        return id;
    }

    public String getBizappId() {
        return bizappId;
    }
}
