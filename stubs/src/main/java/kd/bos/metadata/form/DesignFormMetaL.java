// Stand-in for the platform's stored names of a form's design metadata (one row per language, by form).
package kd.bos.metadata.form;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "bos_formmeta_l", tableName = "t_meta_formdesign_L", dbRouteKey = "meta")
public class DesignFormMetaL {
    private String id;

    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
