// Stand-in for the platform's operation result: success, the message of a failure, the rows gone through and the
// errors.
package kd.bos.entity.operate.result;

/**
 * Holds an operation's outcome in plain fields; the no-argument constructor starts as a success,
 * and callers fill both lists through their getters.
 */
public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;
    private final java.util.List<Object> successPkIds = new java.util.ArrayList<>();
    private final java.util.List<IOperateInfo> errors = new java.util.ArrayList<>();
    private int billCount;

    public OperationResult() {
        this(true);
    }

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The rows the operation went through for. */
    public java.util.List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public java.util.List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
