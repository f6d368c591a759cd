// Stand-in for the platform's list column: a field of the listed entity shown in the list grid.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {
    private String listFieldKey;
    private LocaleString caption;
    private Container parent;
    private IDataEntityProperty srcFieldProp;
    private int seq;
    private int visible = 3;
    private String entityName;
    private Integer width;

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

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
        this.srcFieldProp = srcFieldProp;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getColType() {
        return srcFieldProp instanceof DecimalProp ? 2 : srcFieldProp instanceof DateTimeProp ? 3 : 1;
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
