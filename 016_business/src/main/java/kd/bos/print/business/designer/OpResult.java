package kd.bos.print.business.designer;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a step that goes on after a failure: success until a failure is set, and the messages
 * collected on the way.
 */
public class OpResult {

    private boolean success = true;

    private final List<String> errMsg = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void addErrMsg(String msg) {
        errMsg.add(msg);
    }

    public List<String> getErrMsg() {
        return errMsg;
    }
}
