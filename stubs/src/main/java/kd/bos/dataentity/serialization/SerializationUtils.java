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

    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }

    /** A serializable value as Java serialization in Base64, as the platform keeps binary values in text. */
    public static String serializeToBase64(Object value) {
        try (java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
