package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

/**
 * A sample template of the template library (t_svc_printtpl), with its paper direction ("B" portrait, "A"
 * landscape).
 */
@DataEntityTypeAttribute(name = "bos_printtpl_lbr", tableName = "t_svc_printtpl")
public class LibraryDesignMetadata extends AbstractDesignMetadata {

    private String direction;

    @SimplePropertyAttribute(alias = "fdirection")
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
