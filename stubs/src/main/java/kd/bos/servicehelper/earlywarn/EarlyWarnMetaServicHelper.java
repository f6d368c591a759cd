// Stand-in for the platform's warning object store: each level is a warn_earlywarn row holding its difference
// from its parent level as XML (EarlyWarnTemplate); a level is read by folding the XML of its inherit path.
package kd.bos.servicehelper.earlywarn;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.orm.query.QFilter;

public class EarlyWarnMetaServicHelper {
    private static final String ENTITY = "warn_earlywarn";

    /**
     * fromCache is ignored in this stub, so every call reads the rows afresh, whereas the platform
     * can answer from its metadata cache.
     */
    public static EarlyWarnMetadata loadMetaById(String id, boolean fromCache) {
        DynamicObject row = Orm.loadSingle(ENTITY, id);
        if (row == null) {
            return null;
        }
        EarlyWarnMetadata meta = null;
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        for (String levelId : row.getString("inheritpath").split(",")) {
            DynamicObject level = levelId.equals(id) ? row : Orm.loadSingle(ENTITY, levelId.trim());
            if (level != null) {
                meta = template.getMetadata(level.getString("data"), meta);
            }
        }
        meta.setId(id);
        meta.setMasterId(row.getString("masterid"));
        meta.setParentId(row.getString("parentid"));
        meta.setInheritPath(row.getString("inheritpath"));
        meta.setBizappId(row.getString("biz_app_id"));
        meta.setIsv(row.getString("isv"));
        meta.setLeaf(row.getBoolean("leaf"));
        return meta;
    }

    public static EarlyWarnMetadata loadMetaByNumber(String number, boolean fromCache) {
        List<DynamicObject> rows = Orm.load(ENTITY, new QFilter("number", "=", number));
        return rows.isEmpty() ? null : loadMetaById(rows.get(0).getString("id"), fromCache);
    }

    /** Every level of a warning object; a list the caller may sort. */
    public static List<EarlyWarnMetadata> loadMetasByMasterId(String masterId) {
        List<EarlyWarnMetadata> metas = new ArrayList<>();
        for (DynamicObject row : Orm.load(ENTITY, new QFilter("masterid", "=", masterId))) {
            metas.add(loadMetaById(row.getString("id"), false));
        }
        return metas;
    }

    public static boolean exists(String number) {
        return !Orm.load(ENTITY, new QFilter("number", "=", number)).isEmpty();
    }

    public static boolean hasUsedByWarnSchedule(String id) {
        return !Orm.load("bos_warnschedule", new QFilter("early_warn", "=", id)).isEmpty();
    }

    /** Stores a level as its difference from its stored parent. */
    public static void save(EarlyWarnMetadata meta) {
        EarlyWarnMetadata parent = meta.getParentId().isEmpty() ? null : loadMetaById(meta.getParentId(), false);
        DynamicObject row = Orm.loadSingle(ENTITY, meta.getId());
        if (row == null) {
            row = new DynamicObject(Meta.type(ENTITY));
            row.set("id", meta.getId());
            row.set("createdate", new Date());
        }
        row.set("number", meta.getNumber());
        row.set("name", meta.getName().getLocaleValue());
        row.set("biz_app_id", meta.getBizappId());
        row.set("masterid", meta.getMasterId());
        row.set("parentid", meta.getParentId());
        row.set("inheritpath", meta.getInheritPath());
        row.set("isv", meta.getIsv());
        row.set("leaf", meta.isLeaf());
        row.set("modifydate", new Date());
        row.set("data", new EarlyWarnTemplate().buildDiffXml(meta, parent, false));
        Orm.save(row);
    }

    public static Map<String, Object> delete(List<String> ids) {
        int n = ids.isEmpty() ? 0 : Orm.delete(ENTITY, new QFilter("id", "in", ids));
        Map<String, Object> result = new HashMap<>();
        result.put("success", n == ids.size());
        result.put("message", String.format(ResManager.loadKDString("已删除%s个业务预警对象。", "EarlyWarnMetaServicHelper_0", "bos-earlywarn"), n));
        return result;
    }
}
