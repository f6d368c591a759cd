// Stand-in for the platform's upgrade step result: success, the log, the error and its level ("el").
package kd.bos.service.upgrade;

/**
 * Plain result holder whose success starts true; toString omits error while errorInfo is null.
 */
public class UpgradeResult {
    private boolean success = true;
    private String log;
    private String errorInfo;
    private String el;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }

    @Override
    public String toString() {
        return "UpgradeResult{success=" + success + ", el=" + el + ", log=" + log + (errorInfo == null ? "" : ", error=" + errorInfo) + "}";
    }
}
