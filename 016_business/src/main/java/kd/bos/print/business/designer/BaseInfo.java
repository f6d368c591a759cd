/*
 * Carries the basic information about a print template between the designer and its callers as a
 * plain bean. The reference data sources, custom data sources and plugins are kept as JSON text,
 * and the three list getters parse that text into lists of maps on demand. Blank text gives an
 * immutable empty list rather than null.
 */
package kd.bos.print.business.designer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.utils.SerializeUtils;

public class BaseInfo {

    private String entityId;
    private String formId;
    private String tplId;
    private String stpld;
    private String tplKey;
    private LocaleValue<String> tplName;
    /**
     * JSON array text; getRefList is the parsed view of it.
     */
    private String refDs;
    // 自定义数据源
    private String customDs;
    // 插件
    private String plugins;

    public BaseInfo() {

    }

    /**
     * Parses refDs again on every call, so changes made to the returned list are not written back
     * into refDs; blank or null text returns Collections.EMPTY_LIST, which cannot be modified.
     */
    public List<Map> getRefList() {
        if (StringUtils.isNotBlank(refDs)) {
            return SerializeUtils.fromJsonString(refDs, List.class);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Same parsing rule as getRefList, applied to the customDs JSON text.
     */
    public List<Map> getCustomList() {
        if (StringUtils.isNotBlank(customDs)) {
            return SerializeUtils.fromJsonString(customDs, List.class);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Same parsing rule, applied to the plugins JSON text.
     */
    public List<Map> getPluginList() {
        if (StringUtils.isNotBlank(plugins)) {
            return SerializeUtils.fromJsonString(plugins, List.class);
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public String getStpld() {
        return stpld;
    }

    public void setStpld(String stpld) {
        this.stpld = stpld;
    }

    public String getTplKey() {
        return tplKey;
    }

    public void setTplKey(String tplKey) {
        this.tplKey = tplKey;
    }

    public LocaleValue<String> getTplName() {
        return tplName;
    }

    public void setTplName(LocaleValue<String> tplName) {
        this.tplName = tplName;
    }

    public String getRefDs() {
        return refDs;
    }

    public void setRefDs(String refDs) {
        this.refDs = refDs;
    }

    public String getCustomDs() {
        return customDs;
    }

    public void setCustomDs(String customDs) {
        this.customDs = customDs;
    }

    public String getPlugins() {
        return plugins;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }
}
