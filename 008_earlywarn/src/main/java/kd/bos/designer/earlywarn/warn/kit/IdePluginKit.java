/*
 * Converts the JSON kept in a plugin field to plugin lists and opens the platform's plugin
 * registration dialog with such a list. Field values are read through getPluginsArray or
 * getPlugins, buildShowParams passes a list to the dialog as a JSON string, and getJson turns a
 * returned list back into field text.
 */
package kd.bos.designer.earlywarn.warn.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 插件字段与平台插件注册窗口之间的转换。插件字段保存插件列表的 JSON：[{className, description, enabled}]
 */
public class IdePluginKit {

    /**
     * 平台的插件注册窗口
     */
    private static final String PLUGIN_FORM = "bos_plugin_edit";

    private IdePluginKit() {
    }

    /**
     * 字段值（JSON）转为插件列表，空值为空列表
     */
    public static List<?> getPluginsArray(Object fieldValue) {
        String json = StringKit.toSafeString(fieldValue);
        // A blank field yields an empty mutable list without parsing; the elements stay untyped,
        // as fastjson parses them.
        return StringKit.isBlank(json) ? new ArrayList<>() : JSON.parseArray(json);
    }

    /**
     * 字段值（JSON）转为预警插件
     */
    public static List<EWPlugin> getPlugins(Object fieldValue) {
        String json = StringKit.toSafeString(fieldValue);
        return StringKit.isBlank(json) ? new ArrayList<>() : JSON.parseArray(json, EWPlugin.class);
    }

    /**
     * 打开插件注册窗口，带入表单标识及当前插件列表，关闭时回传 {"value": 插件列表}
     */
    public static FormShowParameter buildShowParams(String formId, List<?> plugins, CloseCallBack callBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(PLUGIN_FORM);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("formId", formId);
        param.setCustomParam("plugins", JSON.toJSONString(plugins));
        param.setCloseCallBack(callBack);
        return param;
    }

    public static String getJson(List<Map<String, Object>> plugins) {
        // A null list becomes an empty string, which getPlugins reads back as an empty list.
        return plugins == null ? "" : JSON.toJSONString(plugins);
    }
}
