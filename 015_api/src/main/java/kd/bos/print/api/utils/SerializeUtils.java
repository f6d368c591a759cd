package kd.bos.print.api.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * JSON of the print model: objects are written by their fields, so a bean's JSON keys are its field
 * names, the names the converters and the cached page state read back.
 */
public class SerializeUtils {

    private static final SerializeConfig FIELD_BASED = new SerializeConfig(true);

    static {
        // fastjson reads a Map subclass with one type argument as a Map of two and fails: LocaleValue gets
        // its own reader
        ParserConfig.getGlobalInstance().putDeserializer(LocaleValue.class, new ObjectDeserializer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                Type valueType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                Map<String, Object> values = parser.parseObject(
                        new ParameterizedTypeImpl(new Type[] {String.class, valueType}, null, Map.class));
                if (values == null) {
                    return null;
                }
                LocaleValue<Object> value = new LocaleValue<>();
                value.putAll(values);
                return (T) value;
            }

            @Override
            public int getFastMatchToken() {
                return JSONToken.LBRACE;
            }
        });
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, FIELD_BASED, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
