// Stand-in for the platform's design metadata entity: the head or an entry of a form, with its items.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class Entity<T, I> extends EntityItem<T> {
    private final List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
