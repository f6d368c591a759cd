/*
 * Models a border as color, width and style BorderProp values. Two static helpers turn loosely
 * typed maps into Border data through a fastjson round trip.
 */
package kd.bos.print.api.metedata.control.prop;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;

public class Border implements Serializable {

    private static final long serialVersionUID = 416503794410684733L;

    private BorderProp<String> color;// 边框颜色
    private BorderProp<Number> width;// 边框宽度
    private BorderProp<String> style;// 边框样式

    public BorderProp<String> getColor() {
        return color;
    }

    public void setColor(BorderProp<String> color) {
        this.color = color;
    }

    public BorderProp<Number> getWidth() {
        return width;
    }

    public void setWidth(BorderProp<Number> width) {
        this.width = width;
    }

    public BorderProp<String> getStyle() {
        return style;
    }

    public void setStyle(BorderProp<String> style) {
        this.style = style;
    }


    /**
     * Serializes the map to a JSON string and parses it back as Border, so keys named color, width
     * and style fill those fields. The result is returned as Object.
     */
    public static Object toObject(Map<String, Object> map) {
        String str = JSONObject.toJSONString(map);
        return JSONObject.parseObject(str, Border.class);
    }

    /**
     * Builds a raw LocaleValue with the same keys as the input map, each value converted to Border
     * as in toObject. An empty map gives an empty LocaleValue, and a null map throws
     * NullPointerException.
     */
    public static Object toLocalObject(Map<String, Object> map) {
        LocaleValue localeValue = new LocaleValue();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String str = JSONObject.toJSONString(value);
            Object boder = JSONObject.parseObject(str, Border.class);
            localeValue.put(entry.getKey(), boder);
        }
        return localeValue;
    }
}
