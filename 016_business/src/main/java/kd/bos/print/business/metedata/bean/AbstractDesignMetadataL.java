package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

/**
 * A template's name in one language: a row of the _L table, kept with (and read and deleted by) the
 * template's id.
 */
public abstract class AbstractDesignMetadataL {

    private String pkId;

    private String id;

    private String localeId;

    private String name;

    @SimplePropertyAttribute(alias = "fpkid")
    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "flocaleid")
    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    @SimplePropertyAttribute(alias = "fname")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
