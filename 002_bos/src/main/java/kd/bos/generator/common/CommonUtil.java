package kd.bos.generator.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

/**
 * 发号器表的公共字段
 */
public class CommonUtil {

    /**
     * A new row gets its id here, so the config and segment rows of one key can be told apart.
     */
    public static void buildCommonParam(DynamicObject dynamicObject) {
        String table = dynamicObject.getDynamicObjectType().getAlias();
        dynamicObject.set("id", DB.genLongId(table));
    }
}
