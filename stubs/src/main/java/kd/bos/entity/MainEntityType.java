// Stand-in for the platform's main entity type (a form's or bill's entity), built from its metadata file.
package kd.bos.entity;


public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The app the entity belongs to (its metadata's "app"). */
    public String getAppId() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(getName());
        return m == null ? null : m.getString("app");
    }

    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String name) {
        return super.getProperty(name);
    }

    /** The "name" in the metadata file, else the number. */
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(getName());
        return new kd.bos.dataentity.entity.LocaleString(m == null || m.getString("name") == null ? getName() : m.getString("name"));
    }

    /** The "mainOrg" field named in the metadata file, or null. */
    public String getMainOrg() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(getName());
        return m == null ? null : m.getString("mainOrg");
    }
}
