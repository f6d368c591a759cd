/*
 * Keeps the edit page's code rule object in the page cache as a serialised string under one key,
 * so it is available across requests of the same page. Both put and get use the bos_coderule
 * entity type.
 */
package kd.bos.coderule.newedit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;

/**
 * 编辑界面打开时的编码规则对象, 序列化保存在页面缓存中
 */
public class PageCacheUtil {

    static final String CODERULE_DATA = "coderule_data";

    public static DynamicObject getDynamicObjectFromPageCache(AbstractFormPlugin plugin) {
        String data = plugin.getPageCache().get(CODERULE_DATA);
        if (data == null) {
            return null;
        }
        Object[] rules = DynamicObjectSerializeUtil.deserialize(data, EntityMetadataCache.getDataEntityType("bos_coderule"));
        // An empty deserialised array counts as a missing entry. Only the first object is used.
        return rules.length == 0 ? null : (DynamicObject) rules[0];
    }

    static void putDynamicObjectToPageCache(AbstractFormPlugin plugin, DynamicObject rule) {
        plugin.getPageCache().put(CODERULE_DATA, DynamicObjectSerializeUtil.serialize(new Object[]{rule},
                EntityMetadataCache.getDataEntityType("bos_coderule")));
    }
}
