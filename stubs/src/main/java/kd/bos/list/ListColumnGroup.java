// Stand-in for the platform's list column group: a caption over several columns.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public class ListColumnGroup extends Container {
    private LocaleString name;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public int getVisible() {
        return 3;
    }
}
