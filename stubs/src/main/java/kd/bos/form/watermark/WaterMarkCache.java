// Stand-in for the platform's watermark cache: the bos_watermark setting of a form (else of its app, its cloud,
// or the root), kept per tenant, account, level and object in a cache region until a save drops it.
// The text of a non-custom text type (texttype other than "1") is the current user's name here.
package kd.bos.form.watermark;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class WaterMarkCache {

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("watermark");
    }

    private static String key(String tenantId, String accountId, String level, String objectId) {
        return tenantId + "-" + accountId + "-" + level + "-" + objectId;
    }

    public static void deleteCache(String tenantId, String accountId, String level, String objectId) {
        cache().remove(key(tenantId, accountId, level, objectId));
    }

    /** Sets the text the watermark shows from its text type. */
    public static void setWaterMarkText(WaterMark waterMark) {
        if (!"1".equals(waterMark.getTextType())) {
            waterMark.setText(RequestContext.get().getUserName());
        }
    }

    /** The watermark a form's pages carry, or null when no level sets one. */
    public static WaterMark loadFromCache(String formId) {
        String[][] levels = {{"object", formId}, {"app", null}, {"cloud", null}, {"root", "rootNode"}};
        DynamicObject entity = Orm.load("bos_entityobject", new QFilter("number", "=", formId)).stream().findFirst().orElse(null);
        DynamicObject app = entity == null ? null : Orm.loadSingle("bos_devportal_bizapp", entity.getString("bizappid"));
        levels[1][1] = entity == null ? null : entity.getString("bizappid");
        levels[2][1] = app == null ? null : app.getString("bizcloud");
        for (String[] level : levels) {
            if (level[1] == null) {
                continue;
            }
            WaterMark wm = load(level[0], level[1]);
            if (wm != null) {
                return wm;
            }
        }
        return null;
    }

    private static WaterMark load(String level, String objectId) {
        RequestContext rc = RequestContext.get();
        String key = key(rc.getTenantId(), rc.getAccountId(), level, objectId);
        String json = cache().get(key);
        if (json == null) {
            DynamicObject row = Orm.load("bos_watermark", new QFilter("level", "=", level), new QFilter("objectid", "=", objectId))
                .stream().findFirst().orElse(null);
            WaterMark wm = new WaterMark();
            if (row != null) {
                wm.setLevel(level);
                wm.setObjectId(objectId);
                wm.setType(row.getString("type"));
                wm.setTextType(row.getString("texttype"));
                wm.setText(row.getString("text"));
                wm.setPicture(row.getString("picture"));
                wm.setFontSize(row.getString("fontsize"));
                wm.setColor(row.getString("color"));
                wm.setGlobalAlpha(row.getInt("globalalpha"));
                setWaterMarkText(wm);
            }
            json = SerializationUtils.toJsonString(wm);
            cache().put(key, json);
        }
        WaterMark wm = SerializationUtils.fromJsonString(json, WaterMark.class);
        return wm.getType() == null ? null : wm;
    }
}
