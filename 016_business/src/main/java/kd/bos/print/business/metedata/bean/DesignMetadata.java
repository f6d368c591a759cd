/*
 * Form print template bean: shared template columns plus form id, starting sample and
 * organisation.
 */
package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

/**
 * A form's print template (t_svc_printmeta): the form it prints, the sample template it started from and
 * its organisation.
 */
@DataEntityTypeAttribute(name = "bos_print_meta", tableName = "t_svc_printmeta")
public class DesignMetadata extends AbstractDesignMetadata {

    private String formId;

    /**
     * Kept as text, the same type as a sample template's id.
     */
    private String stplId;

    /**
     * A primitive long, so a template without an organisation reads as 0.
     */
    private long org;

    @SimplePropertyAttribute(alias = "fformid")
    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @SimplePropertyAttribute(alias = "fstplid")
    public String getStplId() {
        return stplId;
    }

    public void setStplId(String stplId) {
        this.stplId = stplId;
    }

    @SimplePropertyAttribute(alias = "forgid")
    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }
}
