// Stand-in for the platform's JSON serializer, on fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(plain(value), SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A row as the platform serialises it: its properties' values, referenced rows and entries nested, dates as text. */
    private static Object plain(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            kd.bos.dataentity.entity.DynamicObject row = (kd.bos.dataentity.entity.DynamicObject) value;
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (kd.bos.dataentity.metadata.IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                map.put(p.getName(), plain(row.get(p.getName())));
            }
            return map;
        } else if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
        } else if (value instanceof Object[] || value instanceof java.util.Collection) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (Object o : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value) {
                list.add(plain(o));
            }
            return list;
        }
        return value;
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> cls) {
        return (List<T>) JSON.parseArray(json, cls);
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
