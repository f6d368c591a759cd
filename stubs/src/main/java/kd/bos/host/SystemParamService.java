// Stand-in for the platform's system parameter service: the public parameters saved by parameter forms.
package kd.bos.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamService {
    private static final Map<String, Object> PUBLIC = new ConcurrentHashMap<>();

    public Object loadPublicParameterFromCache(String key) {
        return PUBLIC.get(key);
    }

    public void savePublicParameters(Map<String, Object> values) {
        values.forEach((k, v) -> {
            if (v == null) {
                PUBLIC.remove(k);
            } else {
                PUBLIC.put(k, v);
            }
        });
    }

    public static void clear() {
        PUBLIC.clear();
    }
}
