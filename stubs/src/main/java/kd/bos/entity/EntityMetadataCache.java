// Stand-in for the platform's entity metadata cache: entity types from the metadata files.
package kd.bos.entity;

import kd.bos.host.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }

    /** The type to load some fields with; the stand-in loads whole rows, so it is the entity's type. */
    public static MainEntityType getSubDataEntityType(String entityNumber, java.util.Collection<String> properties) {
        return Meta.type(entityNumber);
    }

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        return new PermissionControlType();
    }

    /** A version of the entity's runtime metadata: it changes when its metadata file does. */
    public static String getRuntimeMetadataVersion(String entityNumber) {
        com.alibaba.fastjson.JSONObject m = Meta.get(entityNumber);
        return Integer.toHexString(m == null ? 0 : m.toJSONString().hashCode());
    }

    /**
     * A script plug-in's text, from the resource scripts/<name>.js; null when there is none.
     */
    public static String getPluginScripts(String scriptName) {
        try (java.io.InputStream in = EntityMetadataCache.class.getResourceAsStream("/scripts/" + scriptName + ".js")) {
            return in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
