// Stand-in for the platform's flex value formatter: a flex cell's dimensions with their aliases.
package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatUtils {

    /** The text a flex cell shows in a report: none, as the stand-in keeps no flex dimensions. */
    public static String getReportDisplayValue(DynamicObject row, FlexProp prop) {
        return "";
    }

    /** The stand-in keeps no flex dimensions, so a flex cell shows none. */
    public static List<Map<String, Object>> getListDisplayValue(DynamicObject row, FlexProp prop, String basePropKey) {
        return new ArrayList<>();
    }
}
