/*
 * Reads the fields of the form for a new early-warning object and turns them into metadata.
 * buildMeta makes a top-level object from the fields. The static readElement and showElement move
 * the element part (data source, condition form, five plugin lists) between a data model and an
 * EarlyWarnElement; EarlyWarnDesignerEditHolder reuses them on its own model.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.warn.kit.IdePluginKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.isv.ISVService;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 新建预警对象界面的字段读取，并由字段构建顶层预警对象元数据
 */
public class EarlyWarnHolder {

    /**
     * 插件字段：数据源、数据写出、消息编译、消息处理、自定义接收人
     */
    public static final List<String> PLUGINS = Arrays.asList("plugin_get_data", "plugin_write_out",
            "plugin_message_compiler", "plugin_message_handler", "plugin_custom_receiver");

    private static final String DATA_SOURCE = "data_source";
    private static final String CONDITION_FORM = "condition_form";

    protected final IDataModel model;

    public EarlyWarnHolder(IDataModel model) {
        this.model = model;
    }

    public String getNumber() {
        return StringKit.toSafeString(model.getValue("number")).trim();
    }

    public OrmLocaleValue getName() {
        // The name is trimmed and stored as a single locale value.
        return new OrmLocaleValue(StringKit.toSafeString(model.getValue("name")).trim());
    }

    public Object getBizApp() {
        return model.getValue("biz_app");
    }

    public Object getDataSource() {
        return model.getValue(DATA_SOURCE);
    }

    /**
     * 新对象是其自身的主对象：id 即 masterId 和继承路径，是末级
     */
    public EarlyWarnMetadata buildMeta() {
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        String id = String.valueOf(DBServiceHelper.genGlobalLongId());
        meta.setId(id);
        meta.setMasterId(id);
        meta.setInheritPath(id);
        meta.setLeaf(true);
        meta.setNumber(getNumber());
        meta.setName(getName());
        // A field with no selected record gives an empty id through pk.
        meta.setBizappId(pk(getBizApp()));
        meta.setIsv(ISVService.getISVInfo().getId());
        readElement(model, meta.getWarnElement());
        return meta;
    }

    /**
     * 字段（数据源、条件表单、插件）写入预警元素
     */
    static void readElement(IDataModel model, EarlyWarnElement element) {
        element.setDataSourceId(pk(model.getValue(DATA_SOURCE)));
        element.setConditionFormId(pk(model.getValue(CONDITION_FORM)));
        // Plugin fields are matched by position: indexes 0 to 4 here must follow the same order as
        // the getter array in showElement.
        element.setDataSources(IdePluginKit.getPlugins(model.getValue(PLUGINS.get(0))));
        element.setWriteOuts(IdePluginKit.getPlugins(model.getValue(PLUGINS.get(1))));
        element.setMessageCompilers(IdePluginKit.getPlugins(model.getValue(PLUGINS.get(2))));
        element.setMessageHandlers(IdePluginKit.getPlugins(model.getValue(PLUGINS.get(3))));
        element.setCustomReceivers(IdePluginKit.getPlugins(model.getValue(PLUGINS.get(4))));
    }

    /**
     * 预警元素显示到字段
     */
    static void showElement(IDataModel model, EarlyWarnElement element) {
        // Blank ids are written as null, so the base data field is cleared rather than given an
        // empty value.
        model.setValue(DATA_SOURCE, StringKit.isBlank(element.getDataSourceId()) ? null : element.getDataSourceId());
        model.setValue(CONDITION_FORM, StringKit.isBlank(element.getConditionFormId()) ? null : element.getConditionFormId());
        List<?>[] plugins = {element.getDataSources(), element.getWriteOuts(), element.getMessageCompilers(),
            element.getMessageHandlers(), element.getCustomReceivers()};
        for (int i = 0; i < plugins.length; i++) {
            // An empty plugin list shows as an empty field, which getPlugins reads back as an
            // empty list.
            model.setValue(PLUGINS.get(i), plugins[i].isEmpty() ? "" : JSON.toJSONString(plugins[i]));
        }
    }

    private static String pk(Object value) {
        // Only a DynamicObject yields its primary key as text; null or any other value gives an
        // empty string.
        return value instanceof DynamicObject ? StringKit.toSafeString(((DynamicObject) value).getPkValue()) : "";
    }
}
