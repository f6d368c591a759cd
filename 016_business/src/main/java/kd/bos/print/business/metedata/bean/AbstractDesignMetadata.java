/*
 * Shared base of the template beans. Each getter's alias names its database column, and a subclass
 * adds the table through DataEntityTypeAttribute and any columns of its own.
 */
package kd.bos.print.business.metedata.bean;

import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

/**
 * A stored template row: its JSON (data), number, name (the default text and, in lName, every
 * language's, kept in the _L table) and audit columns.
 */
public abstract class AbstractDesignMetadata {

    /**
     * The primary key (fid), kept as text; the per-language rows refer back to it through their
     * own fid.
     */
    private String id;

    private String number;

    private String name;

    /**
     * Has no SimplePropertyAttribute, so it takes no part in the column mapping and must be filled
     * separately from the per-language rows.
     */
    private ILocaleString lName;

    /**
     * The template's JSON as text; the new-template guide parses a sample's data into a map.
     */
    private String data;

    /**
     * Per TplType, this holds one of that enum's names.
     */
    private String type;

    private String bizappid;

    private String masterid;

    /**
     * Creator and modifier ids are primitive longs, so an unset id reads as 0 rather than null.
     */
    private long creator;

    private long modifier;

    /**
     * Create and modify times may be null until set.
     */
    private Date createtime;

    private Date modifytime;

    private String status;

    private String enable;

    private String version;

    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "fnumber")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "fname")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ILocaleString getlName() {
        return lName;
    }

    public void setlName(ILocaleString lName) {
        this.lName = lName;
    }

    @SimplePropertyAttribute(alias = "fdata")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @SimplePropertyAttribute(alias = "ftype")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SimplePropertyAttribute(alias = "fbizappid")
    public String getBizappid() {
        return bizappid;
    }

    public void setBizappid(String bizappid) {
        this.bizappid = bizappid;
    }

    @SimplePropertyAttribute(alias = "fmasterid")
    public String getMasterid() {
        return masterid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    @SimplePropertyAttribute(alias = "fcreatorid")
    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    @SimplePropertyAttribute(alias = "fmodifierid")
    public long getModifier() {
        return modifier;
    }

    public void setModifier(long modifier) {
        this.modifier = modifier;
    }

    @SimplePropertyAttribute(alias = "fcreatetime")
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    @SimplePropertyAttribute(alias = "fmodifytime")
    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    @SimplePropertyAttribute(alias = "fstatus")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SimplePropertyAttribute(alias = "fenable")
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    @SimplePropertyAttribute(alias = "fversion")
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
