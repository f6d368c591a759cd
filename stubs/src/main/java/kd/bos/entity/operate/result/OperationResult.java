// Stand-in for the platform's operation result.
package kd.bos.entity.operate.result;

public class OperationResult {
    private final boolean success;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    private final java.util.List<Object> successPkIds = new java.util.ArrayList<>();
    private final java.util.List<IOperateInfo> errors = new java.util.ArrayList<>();
    private int billCount;
    private boolean showMessage = true;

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
