// Stand-in for the platform's application log entry: the operation, its description and business object.
package kd.bos.log.api;

public class AppLogInfo {
    private String opName;
    private String opDescription;
    private String bizObjID;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }
}
