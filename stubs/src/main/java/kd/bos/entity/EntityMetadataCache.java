// Stand-in for the platform's entity metadata cache: entity types from the metadata files.
package kd.bos.entity;

import kd.bos.host.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        return new PermissionControlType();
    }

    /** The type with only some referenced properties loaded; the host loads them all. */
    public static MainEntityType getSubDataEntityType(String entityNumber, java.util.Collection<String> properties) {
        return Meta.type(entityNumber);
    }

    /** A version of the entity's runtime metadata: it changes when its metadata file does. */
    public static String getRuntimeMetadataVersion(String entityNumber) {
        com.alibaba.fastjson.JSONObject m = Meta.get(entityNumber);
        return Integer.toHexString(m == null ? 0 : m.toJSONString().hashCode());
    }
}
