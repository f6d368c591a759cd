package kd.bos.print.api.metedata;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.ControlField;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.utils.SerializeUtils;

/**
 * A print template: its paper and its pages of controls, the form it prints and the data sources and
 * plug-ins it adds (refDs, customDs and plugins are JSON arrays kept as text). toString() is the JSON
 * stored in the template table, keyed by field name, which the converters read back.
 */
public class PrintMetadata extends Control {

    private LocaleValue<String> name;

    private String stplId;

    private String entityId;

    private String formId;

    private String bizappId;

    private String refDs;

    private String customDs;

    private String plugins;

    @ControlField(type = ControlField.Type.CONTROL)
    private Paper paper;

    @ControlField(type = ControlField.Type.CHILDS)
    private List<List<Control>> pages;

    public LocaleValue<String> getName() {
        return name;
    }

    public void setName(LocaleValue<String> name) {
        this.name = name;
    }

    public String getStplId() {
        return stplId;
    }

    public void setStplId(String stplId) {
        this.stplId = stplId;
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

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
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

    public Paper getPaper() {
        return paper;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public List<List<Control>> getPages() {
        return pages;
    }

    public void setPages(List<List<Control>> pages) {
        this.pages = pages;
    }

    @Override
    public String toString() {
        return SerializeUtils.toJsonString(this);
    }
}
