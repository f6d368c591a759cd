// Stand-in for the platform's dynamic-text list column.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

public class DynamicTextListColumn extends ListColumn {
    private final List<ListFieldMeta> listFieldMetas = new ArrayList<>();

    public List<ListFieldMeta> getListFieldMetas() {
        return listFieldMetas;
    }
}
