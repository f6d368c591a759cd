// Stand-in for the platform's JSON serializer, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> cls) {
        return (List<T>) JSON.parseArray(json, cls);
    }
}
