// Stand-in for the platform's list column interface.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.form.container.Container;

public interface IListColumn {

    String getListFieldKey();

    LocaleString getCaption();

    Container getParent();

    /** Bit 1: shown in the list; bit 2: shown when the list is opened for lookup. */
    int getVisible();

    int getSeq();

    /** 2 for a number column, 3 for a date column, 1 otherwise. */
    int getColType();

    String getTextAlign();

    SeqColumnType getSeqColType();

    boolean isListColumnHidden(EntityType entityType, boolean isList, boolean isLookup);

    /** Shows (1) or hides (0) the column for this output. */
    default void setVisible(int visible) {
    }

    /** The field's full name ("entry.field" for an entry's field). */
    default String getFieldName() {
        return getListFieldKey();
    }

    /** The entity the field belongs to (the entry's for an entry field). */
    default String getEntityName() {
        return null;
    }

    /** The column's width in pixels, or null for the default. */
    default Integer getWidth() {
        return null;
    }
}
