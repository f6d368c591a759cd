// Stand-in for the platform's operation-log entry.
package kd.bos.log.api;

import java.util.Date;

/**
 * toString prints app, object, org (left out when null), operation name and description; user,
 * time and client fields do not appear in it.
 */
public class AppLogInfo {
    private Long userID;
    private String bizAppID;
    private String bizObjID;
    private Long orgID;
    private String opName;
    private String opDescription;
    private Date opTime;
    private String clientType;
    private String clientIP;

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOrgID(Long orgID) {
        this.orgID = orgID;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String toString() {
        return "[" + bizAppID + "/" + bizObjID + (orgID == null ? "" : " org " + orgID) + "] " + opName + ": " + opDescription;
    }
}
