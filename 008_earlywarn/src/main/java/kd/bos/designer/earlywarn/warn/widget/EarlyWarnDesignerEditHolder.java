/*
 * Moves one tree level between its metadata and the designer's edit fields, reusing the field
 * mapping of EarlyWarnHolder. setEditNode fills the fields from a node; updateMeta copies the
 * edited fields onto the given metadata and returns that same object.
 */
package kd.bos.designer.earlywarn.warn.widget;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;

/**
 * 设计器编辑区：树节点与编辑字段之间的转换；字段与新建预警对象界面的相同（EarlyWarnHolder）
 */
public class EarlyWarnDesignerEditHolder extends EarlyWarnHolder {

    private final IFormView view;

    public EarlyWarnDesignerEditHolder(IDataModel model, IFormView view) {
        super(model);
        this.view = view;
    }

    /**
     * 编辑区展示节点的数据；切换节点不算作修改
     */
    public void setEditNode(WarnTreeDataNode node) {
        // Init mode keeps these writes from counting as edits; endInit runs in finally even if
        // deserializing fails.
        model.beginInit();
        try {
            // A null node clears the fields by showing empty metadata.
            EarlyWarnMetadata meta = node == null ? new EarlyWarnMetadata() : node.deserialize();
            model.setValue("number", meta.getNumber());
            model.setValue("name", meta.getName().getLocaleValue());
            EarlyWarnHolder.showElement(model, meta.getWarnElement());
        } finally {
            model.endInit();
        }
        view.updateView();
    }

    /**
     * 编辑区的数据写入元数据
     */
    public EarlyWarnMetadata updateMeta(EarlyWarnMetadata meta) {
        meta.setNumber(getNumber());
        meta.setName(getName());
        EarlyWarnHolder.readElement(model, meta.getWarnElement());
        return meta;
    }
}
