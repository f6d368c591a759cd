// Stand-in for the platform's form metadata: its entity and its controls, from the form's metadata file.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

public class FormMetadata extends AbstractMetadata {
    private final String entityId;
    private final List<ControlAp<?>> items = new ArrayList<>();
    private final String modelType;
    private final String name;

    public FormMetadata(String id, JSONObject meta) {
        super(id, meta == null ? null : meta.getString("app"));
        String entity = meta == null ? null : meta.getString("entity");
        this.entityId = entity == null ? id : entity;
        this.name = meta == null || meta.getString("name") == null ? id : meta.getString("name");
        String kind = meta == null ? null : meta.getString("kind");
        this.modelType = meta != null && meta.getString("modelType") != null ? meta.getString("modelType")
            : "bill".equals(kind) ? "BillFormModel" : "basedata".equals(kind) ? "BaseFormModel"
            : "report".equals(kind) ? "ReportFormModel" : "list".equals(kind) ? "ListFormModel" : "DynamicFormModel";
        JSONObject controls = meta == null ? null : meta.getJSONObject("controls");
        if (controls != null) {
            for (Map.Entry<String, Object> c : controls.entrySet()) {
                ControlAp<?> ap = "AttachmentPanel".equals(c.getValue()) ? new AttachmentPanelAp() : new ControlAp<>();
                ap.setKey(c.getKey());
                items.add(ap);
            }
        }
        // each field's editor, in the order the metadata lists the fields (an entry's fields inside its grid)
        addFields(meta, null);
        JSONObject entries = meta == null ? null : meta.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                addFields(entries.getJSONObject(entry), entry);
            }
        }
    }

    private void addFields(JSONObject meta, String parentId) {
        JSONObject fields = meta == null ? null : meta.getJSONObject("fields");
        if (fields != null) {
            int index = 0;
            for (String field : fields.keySet()) {
                ControlAp<?> ap = new ControlAp<>();
                ap.setKey(field);
                ap.setParentId(parentId);
                ap.setIndex(index++);
                items.add(ap);
            }
        }
    }

    /** "modelType" in the file, else by its kind: BillFormModel, BaseFormModel, ReportFormModel, ListFormModel, DynamicFormModel. */
    public String getModelType() {
        return modelType;
    }

    public kd.bos.dataentity.entity.LocaleString getName() {
        return new kd.bos.dataentity.entity.LocaleString(name);
    }

    public String getEntityId() {
        return entityId;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
