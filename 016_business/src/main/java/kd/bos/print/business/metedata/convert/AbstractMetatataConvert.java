/*
 * Converts between map-shaped template data and Control beans by reflection. Each field is handled
 * according to its @ControlField type. IGNORE fields are skipped. CONTROL fields are nested
 * controls converted by the converter that PrintMetadataProxy returns for their "type". CHILDS
 * fields go to subclass hooks. OBJECT fields take a JSON round trip into the target class, and
 * SPECIAL fields call static methods on the target class. There are three directions: convert
 * builds a bean from a map, toDesignerMetadata flattens a bean back to a map plus a locale map
 * keyed "id.field", and mergeMetedata folds cached per-language values back into a bean.
 * Subclasses supply fresh beans via getControl and handle children through the hooks.
 */
package kd.bos.print.business.metedata.convert;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.ControlField;

public abstract class AbstractMetatataConvert<T extends Control> {

    private Log log = LogFactory.getLog(getClass());

    /**
     * Field lookups per bean class name, filled on first use by getAllFields and kept for the life
     * of this converter instance.
     */
    private Map<String, Map<String, Field>> fieldCache = new HashMap(16);

    /**
     * Must return a new bean on each call, since convert fills the returned object in place.
     */
    protected abstract T getControl();

    /**
     * Walks the source map, not the bean, so map keys without a matching field are ignored, and
     * bean fields absent from the map keep their defaults.
     */
    protected T convert(Map<String, Object> sourceObj, String lang) {
        T bean = getControl();

        Map<String, Field> fieldMap = getAllFields(bean);

        for (Map.Entry<String, Object> entry : sourceObj.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            Field field = fieldMap.get(key);
            if (field == null) {
                continue;
            }

            ControlField controlField = field.getAnnotation(ControlField.class);
            if (isFieldEqual(controlField, ControlField.Type.IGNORE)) continue;

            // A CONTROL value must be a map carrying a "type" entry that names a registered
            // converter; the nested control is converted with the same language.
            if (isFieldEqual(controlField, ControlField.Type.CONTROL)) {
                Map<String, Object> obj = (Map) value;
                String convertType = (String) obj.get("type");
                AbstractMetatataConvert<BaseControl> dataConvert = PrintMetadataProxy.getDataConvert(convertType);
                value = dataConvert.convert(obj, lang);
            } else if (isFieldEqual(controlField, ControlField.Type.CHILDS)) {
                List<Map<String, Object>> itemList = (List<Map<String, Object>>) value;
                convertChilds(bean, itemList, lang);
                continue;
            }
            setValue(bean, field, value, lang);
        }

        return bean;
    }

    /**
     * Default hook ignores children; converters whose beans have CHILDS fields override it.
     */
    protected void convertChilds(T bean, List childs, String curLang) {

    }

    /**
     * With a null language the value is the multilingual form, a map keyed by language, and is
     * converted entry by entry. With a language the value is one plain value stored under that
     * language. Example: lang "en", field LocaleValue<Integer>, value "12" becomes Integer 12 and
     * then a LocaleValue holding 12 under "en".
     */
    protected LocaleValue convertToLocalValue(Field field, Object value, String lang) throws Exception {
        ControlField controlField = field.getAnnotation(ControlField.class);
        String genericType = field.getGenericType().getTypeName();

        if (lang == null) {
            // OBJECT with no language: each language entry of the map is converted into the
            // annotation's target class.
            if (isFieldEqual(controlField, ControlField.Type.OBJECT)) {
                Class<?> clazz = controlField.target();
                value = toLocalObject((Map) value, clazz);
            } else if (isFieldEqual(controlField, ControlField.Type.SPECIAL)) {
                Class<?> clazz = controlField.target();
                Method method = clazz.getMethod("toLocalObject", Map.class);
                value = method.invoke(null, value);
            } else if (value instanceof Map) {
                value = mapToLocalValue((Map<String, Object>) value);
            } else {
                // A non-map value with no language is wrapped with the single-argument LocaleValue
                // constructor.
                value = new LocaleValue(value);
            }
        } else {
            if (isFieldEqual(controlField, ControlField.Type.OBJECT)) {
                Class<?> clazz = controlField.target();
                value = toObject(value, clazz);
            } else if (isFieldEqual(controlField, ControlField.Type.SPECIAL)) {
                Class<?> clazz = controlField.target();
                Method method = clazz.getMethod("toObject", Map.class);
                value = method.invoke(null, value);
            } else if ("kd.bos.print.api.metedata.LocaleValue<java.lang.Integer>".equals(genericType)
                    && value instanceof String) {
                value = Integer.parseInt(value.toString());
            }
            value = new LocaleValue(lang, value);
        }
        return (LocaleValue) value;
    }

    /**
     * LocaleValue fields go through convertToLocalValue. Other fields may be converted by
     * OBJECT/SPECIAL and then coerced from String: primitive int only (not Integer), and either
     * boolean or Boolean. Any failure is logged and rethrown with the field name prefixed.
     */
    protected void setValue(T bean, Field field, Object value, String lang) {
        try {
            Class<?> type = field.getType();
            ControlField annotation = field.getAnnotation(ControlField.class);
            if (type == LocaleValue.class) {
                value = convertToLocalValue(field, value, lang);
            } else {
                if (isFieldEqual(annotation, ControlField.Type.OBJECT)) {
                    Class<?> clazz = annotation.target();
                    value = toObject(value, clazz);
                } else if (isFieldEqual(annotation, ControlField.Type.SPECIAL)) {
                    Class<?> clazz = annotation.target();
                    Method method = clazz.getMethod("toObject", Map.class);
                    value = method.invoke(null, value);
                }
                if (type == int.class && value instanceof String) {
                    value = Integer.parseInt(value.toString());
                }
                if ((type == boolean.class || type == Boolean.class) && value instanceof String) {
                    value = Boolean.parseBoolean(value.toString());
                }
            }
            // Needed because bean fields may be private or declared on a superclass.
            field.setAccessible(true);
            field.set(bean, value);
        } catch (Exception e) {
            log.error(e);
            throw new KDBizException(field.getName() + ":" + e.getMessage());
        }

    }

    /**
     * 获取标签设置属性
     */
    protected final DesignerMetadata toDesignerMetadata(T bean, String lang) {
        // Reverse of convert: reads every non-ignored field into a plain map. Each LocaleValue is
        // collapsed to one value for the language, and the full LocaleValue is collected
        // separately for multilingual editing. Reflection failures become KDBizException with the
        // original message.
        DesignerMetadata designerMetadata = new DesignerMetadata();
        Map<String, Object> metadata = new HashMap<String, Object>();
        Map<String, LocaleValue<?>> localValueMap = new HashMap<String, LocaleValue<?>>();

        Map<String, Field> fieldMap = getAllFields(bean);
        try {
            for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                Field field = entry.getValue();

                ControlField annotation = field.getAnnotation(ControlField.class);
                if (isFieldEqual(annotation, ControlField.Type.IGNORE)) continue;

                String key = entry.getKey();
                field.setAccessible(true);
                Object value = field.get(bean);

                // A nested control is flattened by its own type's converter; its map replaces the
                // value, and its locale entries join this control's locale map.
                if (isFieldEqual(annotation, ControlField.Type.CONTROL)) {
                    Control control = (Control) value;
                    String convertType = control.getType();
                    AbstractMetatataConvert<Control> dataConvert = PrintMetadataProxy.getDataConvert(convertType);

                    DesignerMetadata ret = dataConvert.toDesignerMetadata(control, lang);
                    value = ret.getMetadata();
                    localValueMap.putAll(ret.getLocaleValueMap());
                }
                // CHILDS output is written into the metadata map by the subclass hook instead of
                // under the field's own key.
                if (isFieldEqual(annotation, ControlField.Type.CHILDS)) {
                    List list = (List) value;
                    childsToDesign(metadata, list, localValueMap, lang);
                    continue;
                } else if (value instanceof LocaleValue) {
                    LocaleValue localeValue = (LocaleValue) value;
                    value = localeValue.get(lang);
                    if (value == null) {
                        value = localeValue.getDefaultValue();
                    }
                    // Key format is id plus field name, e.g. control id "t1" and field "text" give
                    // "t1.text". mergeMetedata reads the same format. Beans without both id and
                    // type fields contribute nothing to the locale map.
                    if (fieldMap.containsKey("id") && fieldMap.containsKey("type")) { //存在多语的控件,需要设置id
                        Field idField = fieldMap.get("id");
                        idField.setAccessible(true);
                        String id = (String) idField.get(bean);
                        localValueMap.put(id + "." + field.getName(), localeValue);
                    }
                }
                metadata.put(key, value);
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
        designerMetadata.setMetadata(metadata);
        designerMetadata.setLocaleValueMap(localValueMap);
        return designerMetadata;
    }

    protected void childsToDesign(Map<String, Object> metadata, List childs, Map<String, LocaleValue<?>> localValueMap, String curLang) {

    }


    /**
     * Converts by serializing with fastjson and parsing back into the target class, so any
     * JSON-compatible map or bean can be reshaped.
     */
    private static Object toObject(Object value, Class clazz) {
        String json = JSONObject.toJSONString(value);
        return JSONObject.parseObject(json, clazz);
    }

    /**
     * Builds a LocaleValue whose language keys map to values converted into the target class.
     */
    private static LocaleValue toLocalObject(Map<String, Object> map, Class clazz) {
        LocaleValue localeValue = new LocaleValue();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object obj = entry.getValue();
            Object border = toObject(obj, clazz);
            localeValue.put(entry.getKey(), border);
        }
        return localeValue;
    }


    /**
     * Copies each language entry unchanged into a new LocaleValue.
     */
    private static LocaleValue mapToLocalValue(Map<String, Object> values) {
        LocaleValue val = new LocaleValue();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            val.put(entry.getKey(), entry.getValue());
        }
        return val;
    }

    /**
     * For every LocaleValue field, looks up cached languages under "id.field". With no cache entry
     * the current value is kept and reported. Otherwise the cached languages are rebuilt and the
     * bean's value for the current language overwrites that one entry. The result is written back
     * to the bean. Example: cache {en: "A", fr: "B"}, bean fr value "C", lang fr gives {en: "A",
     * fr: "C"}.
     */
    protected Map<String, LocaleValue> mergeMetedata(Control control, Map<String, Map<String, Object>> localeValueMap, String lang) {
        Map<String, Field> fieldMap = getAllFields(control);
        Map<String, LocaleValue> newLocalValueMap = new HashMap<String, LocaleValue>(16);
        try {
            for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                Field field = entry.getValue();
                field.setAccessible(true);
                ControlField annotation = field.getAnnotation(ControlField.class);
                if (isFieldEqual(annotation, ControlField.Type.CHILDS)) {

                    Object fieldValue = field.get(control);
                    List childs = (List) fieldValue;
                    newLocalValueMap.putAll(mergeChilds(control, childs, localeValueMap, lang));
                    continue;
                } else if (isFieldEqual(annotation, ControlField.Type.CONTROL)) {
                    Object fieldValue = field.get(control);
                    // Nested controls are merged by this same converter instance, not one looked
                    // up by type; their fields are still found by the nested object's class.
                    Map<String, LocaleValue> valueMap = mergeMetedata((Control) fieldValue, localeValueMap, lang);
                    newLocalValueMap.putAll(valueMap);
                } else if (field.getType() == LocaleValue.class) {
                    field.setAccessible(true);
                    LocaleValue value = (LocaleValue) field.get(control);
                    String key = control.getId() + "." + field.getName();
                    Map<String, Object> cacheValueMap = localeValueMap.get(key);
                    if (cacheValueMap == null) {
                        newLocalValueMap.put(key, value);
                        continue;
                    }

                    LocaleValue localeValue = null;
                    if (isFieldEqual(annotation, ControlField.Type.OBJECT)) {
                        Class<?> clazz = annotation.target();
                        localeValue = toLocalObject(cacheValueMap, clazz);
                    } else if (isFieldEqual(annotation, ControlField.Type.SPECIAL)) {
                        Class<?> clazz = annotation.target();
                        Method method = clazz.getMethod("toLocalObject", Map.class);
                        localeValue = (LocaleValue) method.invoke(null, cacheValueMap);
                    } else {
                        localeValue = mapToLocalValue(cacheValueMap);
                    }
                    localeValue.put(lang, value.get(lang));
                    field.set(control, localeValue);
                    newLocalValueMap.put(key, localeValue);
                    continue;
                }
            }
            return newLocalValueMap;
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Default hook merges nothing; overridden where a control holds children.
     */
    protected Map<String, LocaleValue> mergeChilds(Control control, List childs, Map<String, Map<String, Object>> localeValueMap, String lang) {
        return new HashMap<String, LocaleValue>();
    }

    /**
     * Collects fields from the bean's class up through all superclasses. A name is taken from the
     * first class that declares it, so subclass fields shadow same-named superclass fields.
     * Synthetic fields are skipped, and the result is cached by class name.
     */
    protected Map<String, Field> getAllFields(Control bean) {
        String key = bean.getClass().getName();
        Map<String, Field> fieldMap = fieldCache.get(key);
        if (fieldMap != null) {
            return fieldMap;
        } else {
            fieldMap = new HashMap(16);
        }
        Class tempClass = bean.getClass();

        while (tempClass != null) {
            Field[] fields = tempClass.getDeclaredFields();
            for (Field field : fields) {
                if (field.isSynthetic()) {
                    continue;
                }
                if (!fieldMap.containsKey(field.getName())) {
                    fieldMap.put(field.getName(), field);
                }
            }
            tempClass = tempClass.getSuperclass();
        }
        fieldCache.put(key, fieldMap);
        return fieldMap;
    }


    /**
     * A missing annotation never matches, so unannotated fields get the default handling.
     */
    private boolean isFieldEqual(ControlField controlField, ControlField.Type type) {
        if (controlField == null) {
            return false;
        }
        return controlField.type() == type;
    }
}
