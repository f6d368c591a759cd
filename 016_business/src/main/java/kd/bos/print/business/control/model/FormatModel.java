/*
 * Holds the fixed date and time format choices offered in the print designer, each built as a map
 * with Name (sample text) and Value (format pattern). A static initializer builds both lists once,
 * when the class loads. Each list starts with a "no format" entry whose Value is "-", followed by
 * one entry per pattern, paired by index with its sample text. The getters hand out those same
 * shared list instances.
 */
package kd.bos.print.business.control.model;

import static kd.bos.dataentity.resource.ResManager.loadKDString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatModel {

    /**
     * Project key that every loadKDString call passes to look up the localized text.
     */
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Filled once in the static initializer and never rebuilt, so the localized names are resolved
     * at class initialization.
     */
    private static List<Map<String, String>> dateFormats;
    private static List<Map<String, String>> timeFormats;

    /**
     * Spreadsheet-style patterns, ending in ";@" for most entries; index i must line up with
     * dateTexts[i], so both arrays stay at 22 entries.
     */
    private static final String[] datePatterns = new String[]
            {"yyyy-m-d", "yyyy\\/m\\/d",
                    loadKDString("[DBNum1]yyyy年m月d日;@", "FormatModel_0", PROJECT_NAME),
                    loadKDString("[DBNum1]yyyy年m月;@", "FormatModel_1", PROJECT_NAME),
                    loadKDString("[DBNum1]m月d日;@", "FormatModel_2", PROJECT_NAME),
                    loadKDString("yyyy年m月d日;@", "FormatModel_3", PROJECT_NAME),
                    loadKDString("yyyy年m月;@", "FormatModel_4", PROJECT_NAME),
                    loadKDString("m月d日;@", "FormatModel_5", PROJECT_NAME),
                    "aaaa;@", "aaa;@", "yyyy-m-d h:mm AM/PM;@", "yyyy-m-d h:mm;@",
                    "yy-m-d;@", "m-d;@", "m-d-yy;@", "mm-dd-yy;@", "d-mmm;@",
                    "dd-mmm-yy;@", "mmm-yy;@", "mmmm-yy;@", "mmmmm;@", "mmmmm-yy;@"};
    /**
     * Sample renderings of 14 March 2001, 8:55, shown as the Name for the pattern at the same
     * index.
     */
    private static final String[] dateTexts = new String[]
            {"2001-3-14", "2001/3/14",
                    loadKDString("二〇〇一年三月十四日", "FormatModel_6", PROJECT_NAME),
                    loadKDString("二〇〇一年三月", "FormatModel_7", PROJECT_NAME),
                    loadKDString("三月十四日", "FormatModel_8", PROJECT_NAME),
                    loadKDString("2001年3月14日", "FormatModel_9", PROJECT_NAME),
                    loadKDString("2001年3月", "FormatModel_10", PROJECT_NAME),
                    loadKDString("3月14日", "FormatModel_11", PROJECT_NAME),
                    loadKDString("星期四", "FormatModel_12", PROJECT_NAME),
                    loadKDString("四", "FormatModel_13", PROJECT_NAME),
                    "2001-3-14 8:55 AM", "2001-3-14 8:55",
                    "01-3-14", "3-14", "3-14-01", "03-14-01", "14-Mar", "14-Mar-01",
                    "Mar-01", "March-01", "M", "M-01"};

    /**
     * Seven time patterns, matched by index with timeTexts.
     */
    private static final String[] timePatterns = new String[]
            {"h:mm:ss AM/PM;@", "h:mm;@", "h:mm AM/PM;@", "h:mm:ss;@",
                    loadKDString("h时mm分;@", "FormatModel_15", PROJECT_NAME),
                    loadKDString("h时mm分ss秒;@", "FormatModel_16", PROJECT_NAME),
                    loadKDString("[DBNum1]h时mm分;@", "FormatModel_17", PROJECT_NAME)};
    private static final String[] timeTexts = new String[]
            {"8:55:10 AM", "8:55", "8:55 AM", "8:55:10",
                    loadKDString("8时55分", "FormatModel_18", PROJECT_NAME),
                    loadKDString("8时55分10秒", "FormatModel_19", PROJECT_NAME),
                    loadKDString("八时五十五分", "FormatModel_20", PROJECT_NAME)};

    static {
        // 初始化日期格式
        dateFormats = new ArrayList<>();
        // The first entry is the "no format" choice, so dateFormats ends up with 23 entries: 1
        // plus 22 patterns.
        Map<String, String> item = new HashMap<>();
        item.put("Name", loadKDString("不格式化", "FormatModel_14", PROJECT_NAME));
        item.put("Value", "-");
        dateFormats.add(item);
        // The loop is bounded by the pattern array, so a shorter text array would throw
        // ArrayIndexOutOfBoundsException during class initialization.
        for (int i = 0; i < datePatterns.length; i++) {
            item = new HashMap<>();
            item.put("Name", dateTexts[i]);
            item.put("Value", datePatterns[i]);
            dateFormats.add(item);
        }

        // 初始化时间格式
        timeFormats = new ArrayList<>();
        // Same layout for times: one "no format" entry plus 7 patterns gives 8 entries.
        item = new HashMap<>();
        item.put("Name", loadKDString("不格式化", "FormatModel_21", PROJECT_NAME));
        item.put("Value", "-");
        timeFormats.add(item);
        for (int i = 0; i < timePatterns.length; i++) {
            item = new HashMap<>();
            item.put("Name", timeTexts[i]);
            item.put("Value", timePatterns[i]);
            timeFormats.add(item);
        }
    }

    /**
     * Returns the static list itself, so a change made by a caller is seen by every later caller.
     */
    public static List<Map<String, String>> getDateFormats() {
        return dateFormats;
    }

    public static List<Map<String, String>> getTimeFormats() {
        return timeFormats;
    }


}
