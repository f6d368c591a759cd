// The host's design metadata of a form, from its metadata file: the head and its entries with one design field
// per field (text, number, date, base data, user, organisation), its model type ("modelType", else a bill for kind
// "bill", base data for kind "basedata") and its name ("name", else the number).
package kd.bos.host;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class DesignMeta extends EntityMetadata {

    private DesignMeta(String id, String bizappId) {
        super(id, bizappId);
    }

    public static DesignMeta read(String number) {
        JSONObject m = Meta.get(number);
        if (m == null) {
            throw new IllegalArgumentException("no metadata " + number);
        }
        DesignMeta meta = new DesignMeta(number, m.getString("app"));
        meta.setKey(number);
        meta.setModelType(m.getString("modelType") != null ? m.getString("modelType")
            : "bill".equals(Meta.kind(number)) ? "BillFormModel"
            : "basedata".equals(Meta.kind(number)) ? "BaseFormModel" : "DynamicFormModel");
        MainEntity head = new MainEntity();
        head.setKey(number);
        head.setName(new LocaleString(m.getString("name") == null ? number : m.getString("name")));
        meta.getEntitys().add(head);
        fields(head, m, m.getString("table") != null);
        JSONObject entries = m.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                JSONObject em = entries.getJSONObject(key);
                EntryEntity entry = new EntryEntity();
                entry.setKey(key);
                entry.setName(new LocaleString(em.getString("name") == null ? key : em.getString("name")));
                entry.setSeqFieldName(em.getString("table") == null ? null : "fseq");
                fields(entry, em, em.getString("table") != null);
                head.getItems().add(entry);
                meta.getEntitys().add(entry);
            }
        }
        return meta;
    }

    private static void fields(Entity<?, ?> entity, JSONObject m, boolean stored) {
        JSONObject fields = m.getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            String[] spec = f.getValue().toString().split("\\s+");
            String column = stored ? "f" + f.getKey() : null;
            String ref = null;
            String label = f.getKey();
            for (String s : spec) {
                if (s.startsWith("col=")) {
                    column = s.substring(4);
                } else if (s.startsWith("ref=")) {
                    ref = s.substring(4);
                } else if (s.startsWith("label=")) {
                    label = s.substring(6);
                }
            }
            Field<?> field = field(spec[0], ref);
            if (field instanceof AbstractBasedataField) {
                ((AbstractBasedataField<?>) field).setBaseEntityId("org".equals(spec[0]) && ref == null ? "bos_org" : ref);
            }
            field.setKey(f.getKey());
            field.setName(new LocaleString(label));
            field.setFieldName(column);
            entity.getItems().add(field);
        }
    }

    private static Field<?> field(String kind, String ref) {
        switch (kind) {
            case "integer":
            case "long":
            case "decimal":
            case "amount":
                return new DecimalField();
            case "date":
            case "datetime":
                return new DateField();
            case "basedata":
                return "bos_user".equals(ref) ? new UserField() : new BasedataField();
            case "org":
                return new OrgField();
            default:
                return new Field<Object>();
        }
    }

    @Override
    public Object getFieldByKey(String key) {
        for (EntityItem<?> item : getItems()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }
}
