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
        // an unknown id finds nothing
        return Meta.exists(id) ? id : null;
    }

    /**
     * Deploys a deploy file's metas (kd.bos.dataentity.serialization.DcxmlSerializer's format) into the app: each
     * becomes (or replaces) its form metadata row; a print template is also listed in the template management
     * (t_bas_printtplinfo) when it is not yet, with the kind its root names (a list template as "list").
     */
    public static void deployMetadata(String xml, String bizUnitId, String bizAppId) {
        kd.bos.metadata.deploy.DeployMetadata deploy = (kd.bos.metadata.deploy.DeployMetadata)
            new kd.bos.dataentity.serialization.DcxmlSerializer(null).deserializeFromString(xml, null);
        for (kd.bos.metadata.DesignMeta meta : deploy.getDesignMetas()) {
            String id = meta.getId() != null ? meta.getId() : deploy.getId();
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.host.Orm.loadSingle("bos_formmeta", id);
            if (row == null) {
                row = new kd.bos.dataentity.entity.DynamicObject(Meta.type("bos_formmeta"));
                row.set("id", id);
            }
            row.set("number", meta.getNumber());
            row.set("name", new kd.bos.dataentity.entity.LocaleString(meta.getName()));
            row.set("bizappid", bizAppId != null ? bizAppId : meta.getBizappId());
            row.set("basedatafield", meta.getBaseDataField());
            row.set("modeltype", meta.getModelType());
            row.set("isv", meta.getIsv());
            row.set("data", meta.getData());
            kd.bos.host.Orm.save(row);
            kd.bos.host.HostLog.record("metadata deployed " + meta.getNumber() + " (" + id + ") to app " + bizAppId);
            if ("PrintModel".equals(meta.getModelType()) && kd.bos.host.Orm.load("bas_manageprinttpl",
                    new kd.bos.orm.query.QFilter("printtplid", "=", id)).isEmpty()) {
                kd.bos.dataentity.entity.DynamicObject info = new kd.bos.dataentity.entity.DynamicObject(Meta.type("bas_manageprinttpl"));
                info.set("printtplid", id);
                info.set("billformid", meta.getBaseDataField());
                info.set("type", "A");
                info.set("templatetype", new kd.bos.metadata.form.PrintMetadata(row).getRootAp().getTemplateType());
                info.set("enable", "1");
                info.set("isdefault", false);
                kd.bos.host.Orm.save(info);
            }
        }
    }

    /** Drops the runtime metadata built from the forms (none is kept apart here). */
    public static void clearSubRuntimeMeta(java.util.List<String> ids) {
        kd.bos.host.HostLog.record("runtime metadata cleared " + ids);
    }

    /** Builds a form's runtime metadata again: the form must be there. */
    public static void rebuildRuntimeMetaById(String id) {
        if (!Meta.exists(id) && kd.bos.host.Orm.loadSingle("bos_formmeta", id) == null) {
            throw new IllegalArgumentException("no metadata " + id);
        }
        kd.bos.host.HostLog.record("runtime metadata rebuilt " + id);
    }

    public static String getEntityNumberById(String id) {
        return id;
    }
}
