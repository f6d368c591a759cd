/*
 * A plain Serializable bean without column annotations, so every field is filled and read by hand.
 * The export gets these from getFileListInfo and passes them to createTargetObj together with the
 * template row. Resources with both URL and bytes set travel together; which one a caller reads
 * depends on where the resource is kept.
 */
package kd.bos.print.business.metedata.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A template's resource file (a row of t_svc_printresource): an image kept by URL in the image file service,
 * or, for a library template or an export, by its bytes (data).
 */
public class TplResource implements Serializable {

    /**
     * Fixed, so serialized instances stay readable across builds as long as the fields still
     * match.
     */
    private static final long serialVersionUID = 3148265471309572217L;

    /**
     * The resource row's id, the fid that the export's resource query selects.
     */
    private long rcId;

    private String filename;

    private String filetype;

    private String type;

    /**
     * A primitive int, so a missing size reads as 0.
     */
    private int filesize;

    private String url;

    /**
     * When marshalled by JAXB, a byte array becomes base64 text.
     */
    private byte[] data;

    /**
     * The owning template's id, kept as text; the export looks resources up by it as a VARCHAR
     * parameter.
     */
    private String printtplid;

    private String powerscope;

    /**
     * A primitive long, so a missing creator reads as 0.
     */
    private long creatorid;

    private Date createtime;

    public long getRcId() {
        return rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPrinttplid() {
        return printtplid;
    }

    public void setPrinttplid(String printtplid) {
        this.printtplid = printtplid;
    }

    public String getPowerscope() {
        return powerscope;
    }

    public void setPowerscope(String powerscope) {
        this.powerscope = powerscope;
    }

    public long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(long creatorid) {
        this.creatorid = creatorid;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
