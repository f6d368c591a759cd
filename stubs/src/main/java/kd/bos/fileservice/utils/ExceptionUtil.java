// Stand-in for the platform's preview error helper: an error result in the preview map's shape.
package kd.bos.fileservice.utils;

import java.util.HashMap;
import java.util.Map;

public class ExceptionUtil {

    public static Map<String, Object> setErrorInfo(String description) {
        Map<String, Object> error = new HashMap<>();
        error.put("status", "error");
        error.put("description", description);
        Map<String, Object> result = new HashMap<>(error);
        result.put("result", error);
        return result;
    }
}
