// Stand-in for the platform's entity metadata (the web API never reads one here: metadata is read as forms).
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractMetadata;

public abstract class EntityMetadata extends AbstractMetadata {

    protected EntityMetadata(String id, String bizappId) {
        super(id, bizappId);
    }

    public abstract Object getFieldByKey(String key);

    /** The entity's design items (fields). */
    public java.util.List<EntityItem<?>> getItems() {
        return new java.util.ArrayList<>();
    }
}
