// Stand-in for the platform's web-API result: success with data or failure with a message.
package kd.bos.entity.api;

import kd.bos.dataentity.serialization.SerializationUtils;

public class ApiResult {
    private boolean success;
    private String message;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult r = new ApiResult();
        r.success = true;
        r.data = data;
        return r;
    }

    public static ApiResult fail(String message) {
        ApiResult r = new ApiResult();
        r.message = message;
        return r;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String toString() {
        return success ? "success " + SerializationUtils.toJsonString(data) : "fail " + message;
    }
}
