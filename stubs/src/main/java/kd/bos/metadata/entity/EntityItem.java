// Stand-in for the platform's design metadata item: a field or an entity of a form, with its key and caption.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public abstract class EntityItem<T> {
    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
