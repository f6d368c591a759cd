/*
 * Small readers for code rule objects and sort items.
 */
package kd.bos.coderule.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编码规则公共方法
 */
public class CommonUtil {

    /**
     * 取对象的属性值, 多语言文本取当前语言的值, 没有该属性时为空串
     */
    public static Object getDynamicObjProperties(DynamicObject obj, String property) {
        // A null object, a missing property and a null value all give an empty string.
        if (obj == null || !obj.containsProperty(property)) {
            return "";
        }
        Object value = obj.get(property);
        return value == null ? "" : value;
    }

    /**
     * 依据各段以 _split_ 连接, 显示时去掉分隔
     */
    public static String convertSortItem(String sortItem) {
        // Example: "A_split_B" becomes "AB", and null becomes "".
        return sortItem == null ? "" : sortItem.replace("_split_", "");
    }
}
