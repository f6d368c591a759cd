// Stand-in for the platform's form configuration: the entity a form edits.
package kd.bos.form;

public class FormConfig {
    private final String entityTypeId;

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    /** The list form of the entity: its metadata's "listForm", else the entity itself. */
    public String getListFormId() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(entityTypeId);
        return m == null || m.getString("listForm") == null ? entityTypeId : m.getString("listForm");
    }

    /** The form's caption: "name" in its metadata. */
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(entityTypeId);
        return new kd.bos.dataentity.entity.LocaleString(m == null ? entityTypeId : m.getString("name"));
    }
}
