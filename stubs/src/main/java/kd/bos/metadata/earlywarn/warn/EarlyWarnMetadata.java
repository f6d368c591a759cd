// Stand-in for the platform's warning object metadata: one level of a warning object (its own id, the master id
// of the whole object, its parent and inherit path), number, name, app and warning element.
package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;

public class EarlyWarnMetadata {
    private String id;
    private String masterId;
    private String parentId = "";
    private String number;
    private LocaleString name = new LocaleString();
    private String bizappId;
    private String inheritPath;
    private String isv;
    private boolean leaf = true;
    private EarlyWarnElement warnElement = new EarlyWarnElement();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId == null ? "" : parentId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public EarlyWarnElement getWarnElement() {
        return warnElement;
    }

    public void setWarnElement(EarlyWarnElement warnElement) {
        this.warnElement = warnElement;
    }

    /** Takes the level's place in its tree from the design form; number, name and element stay this object's. */
    public void convertFromDesignMeta(DesignEarlyWarnMeta design) {
        id = design.getId();
        masterId = design.getMasterId();
        setParentId(design.getParentId());
        inheritPath = design.getInheritPath();
        bizappId = design.getBizappId();
        isv = design.getIsv();
    }
}
