// Stand-in for the platform's metadata store: a form's id is its number; its metadata file gives its entity
// ("entity", else itself), its app ("app") and its controls ("controls": {"key": "AttachmentPanel"}).
package kd.bos.metadata.dao;

import kd.bos.host.Meta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    /** A metadata file's number is its id; an old-style print template (a form metadata row) has its own id. */
    public static String getIdByNumber(String number, MetaCategory category) {
        if (number != null && !Meta.exists(number) && Meta.get("bos_formmeta") != null) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.host.Orm.load("bos_formmeta",
                new kd.bos.orm.query.QFilter("number", "=", number)).stream().findFirst().orElse(null);
            if (row != null) {
                return row.getString("id");
            }
        }
        return Meta.exists(number) ? number : null;
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        if (id == null) {
            throw new IllegalArgumentException("no metadata for the number given");
        }
        // an old-style print template is a row of the form metadata table, not a metadata file
        if (Meta.get(id) == null && Meta.get("bos_formmeta") != null) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.host.Orm.loadSingle("bos_formmeta", id);
            if (row != null) {
                return new kd.bos.metadata.form.PrintMetadata(row);
            }
        }
        return new FormMetadata(id, Meta.get(id));
    }

    /** An entity's runtime metadata: its fields (kd.bos.metadata.entity.RuntimeEntityMetadata). */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            throw new IllegalArgumentException("no metadata for the number given");
        }
        return new kd.bos.metadata.entity.RuntimeEntityMetadata(id, Meta.get(id));
    }

    public static String getNumberById(String id) {
        if (Meta.get(id) == null && Meta.get("bos_formmeta") != null) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.host.Orm.loadSingle("bos_formmeta", id);
            if (row != null) {
                return row.getString("number");
            }
        }
        return id;
    }

    public static String getEntityNumberById(String id) {
        return id;
    }
}
