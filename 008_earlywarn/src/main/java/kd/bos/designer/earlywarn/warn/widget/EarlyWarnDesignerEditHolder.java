package kd.bos.designer.earlywarn.warn.widget;

import java.util.List;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;

/**
 * 设计器编辑区：树节点与编辑字段之间的转换
 */
public class EarlyWarnDesignerEditHolder {

    public static final List<String> PLUGINS = EarlyWarnHolder.PLUGINS;

    private final IDataModel model;
    private final IFormView view;

    public EarlyWarnDesignerEditHolder(IDataModel model, IFormView view) {
        this.model = model;
        this.view = view;
    }

    /**
     * 编辑区展示节点的数据；切换节点不算作修改
     */
    public void setEditNode(WarnTreeDataNode node) {
        model.beginInit();
        try {
            EarlyWarnMetadata meta = node == null ? new EarlyWarnMetadata() : node.deserialize();
            model.setValue("number", meta.getNumber());
            model.setValue("name", meta.getName().getLocaleValue());
            EarlyWarnHolder.showElement(model, meta.getWarnElement());
        } finally {
            model.endInit();
        }
        view.updateView();
    }

    public String getNumber() {
        return StringKit.toSafeString(model.getValue("number")).trim();
    }

    public OrmLocaleValue getName() {
        return new OrmLocaleValue(StringKit.toSafeString(model.getValue("name")).trim());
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
