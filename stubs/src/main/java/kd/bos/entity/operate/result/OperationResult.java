// Stand-in for the platform's operation result: success, and the message of a failure.
package kd.bos.entity.operate.result;

public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;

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

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
