// Stand-in for the platform's entity metadata: the form's entities (head first, then entries) with their fields,
// its number and its model type.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public abstract class EntityMetadata extends AbstractMetadata {
    private String key;
    private String modelType;
    private final List<Entity<?, ?>> entitys = new ArrayList<>();

    protected EntityMetadata(String id, String bizappId) {
        super(id, bizappId);
    }

    public abstract Object getFieldByKey(String key);

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** "BillFormModel", "BaseFormModel", "DynamicFormModel" or "ReportFormModel". */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public List<Entity<?, ?>> getEntitys() {
        return entitys;
    }

    public MainEntity getRootEntity() {
        for (Entity<?, ?> entity : entitys) {
            if (entity instanceof MainEntity) {
                return (MainEntity) entity;
            }
        }
        return null;
    }

    /** The fields of every entity. */
    public List<EntityItem<?>> getItems() {
        List<EntityItem<?>> items = new ArrayList<>();
        for (Entity<?, ?> entity : entitys) {
            items.addAll(entity.getItems());
        }
        return items;
    }
}
