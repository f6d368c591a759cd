// Stand-in for the platform's stored design metadata of a form: a row of the form metadata table (bos_formmeta).
package kd.bos.metadata.form;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "bos_formmeta", tableName = "t_meta_formdesign", dbRouteKey = "meta")
public class DesignFormMeta {
    private String id;

    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
