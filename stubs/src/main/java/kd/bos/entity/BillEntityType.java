// Stand-in for the platform's bill entity type: a main entity with a bill number and a main organisation.
package kd.bos.entity;

import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name) {
        super(name);
    }

    /** The bill-number field: the metadata's "billNo", else a field named billno. */
    public String getBillNo() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(getName());
        if (m != null && m.getString("billNo") != null) {
            return m.getString("billNo");
        }
        return getProperty("billno") != null ? "billno" : null;
    }

    /** The bill-type field: the metadata's "billType", else none. */
    public String getBillType() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(getName());
        return m == null ? null : m.getString("billType");
    }

    /** The bill-status field: the metadata's "billStatus", else a field named billstatus. */
    public String getBillStatus() {
        com.alibaba.fastjson.JSONObject m = kd.bos.host.Meta.get(getName());
        if (m != null && m.getString("billStatus") != null) {
            return m.getString("billStatus");
        }
        return getProperty("billstatus") != null ? "billstatus" : null;
    }

    public MainOrgProp getMainOrgProperty() {
        IDataEntityProperty p = getMainOrg() == null ? null : getProperty(getMainOrg());
        return p instanceof MainOrgProp ? (MainOrgProp) p : null;
    }

    /** The type to load a query's fields with; the stand-in loads whole rows, so it is this type. */
    public MainEntityType getSubEntityType(Set<String> properties) {
        return this;
    }
}
