// Stand-in for the platform's merged list column: several fields shown in one cell.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.form.container.Container;

/**
 * Keeps key, caption and parent; all else is fixed: visibility 3 (ViewCommonUtil's list and lookup
 * bits), sequence 0, never hidden.
 */
public class MergeListColumn extends Container implements IListColumn {
    private String listFieldKey;
    private LocaleString caption;
    private Container parent;

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public Container getParent() {
        return parent;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }

    public int getVisible() {
        return 3;
    }

    public int getSeq() {
        return 0;
    }

    public int getColType() {
        return ListColumnType.MergeColumn.getValue();
    }

    public String getTextAlign() {
        return "default";
    }

    public SeqColumnType getSeqColType() {
        return SeqColumnType.NotSeq;
    }

    public boolean isListColumnHidden(EntityType entityType, boolean isList, boolean isLookup) {
        return false;
    }
}
