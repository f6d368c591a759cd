/*
 * Value object for a monitoring period, converted to and from the plain map stored on a warn
 * schedule and rendered as a readable description. fromMap and toMap use the same four keys, so a
 * map produced by toMap reads back to the same period.
 */
package kd.bos.designer.earlywarn.schedule.bo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;

/**
 * 监控周期：每 interval 个周期单位（分钟、小时、天、周、月）执行一次；天、周、月在 time（HH:mm）执行，
 * 周、月还需 days（周几 1-7，或几号 1-31，逗号分隔）
 */
public class WSPeriodBo {

    public static final String MINUTE = "minute";
    public static final String HOUR = "hour";
    public static final String DAY = "day";
    public static final String WEEK = "week";
    public static final String MONTH = "month";

    private static final String BOS_EARLYWARN = "bos-designer-plugin";

    private String cycle;
    /**
     * Defaults used when fromMap gets a null or empty map: interval 1, blank time and days, and a
     * null cycle, which makes isEmpty true.
     */
    private int interval = 1;
    private String time = "";
    private String days = "";

    public static WSPeriodBo fromMap(Map<String, Object> map) {
        WSPeriodBo bo = new WSPeriodBo();
        if (map == null || map.isEmpty()) {
            return bo;
        }
        bo.cycle = StringKit.toSafeString(map.get("cycle"));
        // The interval is read through toString, so both 2 and "2" give 2; a missing key gives 1
        // and a non-numeric value throws NumberFormatException.
        bo.interval = map.get("interval") == null ? 1 : Integer.parseInt(map.get("interval").toString());
        bo.time = StringKit.toSafeString(map.get("time"));
        bo.days = StringKit.toSafeString(map.get("days"));
        return bo;
    }

    public Map<String, Object> toMap() {
        // LinkedHashMap keeps the keys in cycle, interval, time, days order when the map is
        // serialized.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cycle", cycle);
        map.put("interval", interval);
        map.put("time", time);
        map.put("days", days);
        return map;
    }

    public boolean isEmpty() {
        // A period counts as set only by its cycle; interval, time and days are not checked.
        return StringKit.isBlank(cycle);
    }

    public String getCycle() {
        return cycle;
    }

    public int getInterval() {
        return interval;
    }

    public String getTime() {
        return time;
    }

    public String getDays() {
        return days;
    }

    /**
     * 周期的说明文字，如“每2天 08:30”
     */
    public String describe() {
        // This check must precede the switch, because switching on a null cycle throws
        // NullPointerException.
        if (isEmpty()) {
            return "";
        }
        String unit;
        switch (cycle) {
            case MINUTE:
                unit = ResManager.loadKDString("分钟", "WSPeriodBo_0", BOS_EARLYWARN);
                break;
            case HOUR:
                unit = ResManager.loadKDString("小时", "WSPeriodBo_1", BOS_EARLYWARN);
                break;
            case DAY:
                unit = ResManager.loadKDString("天", "WSPeriodBo_2", BOS_EARLYWARN);
                break;
            case WEEK:
                unit = ResManager.loadKDString("周", "WSPeriodBo_3", BOS_EARLYWARN);
                break;
            // Any cycle other than the four listed, not only month, is shown with the month unit.
            default:
                unit = ResManager.loadKDString("月", "WSPeriodBo_4", BOS_EARLYWARN);
                break;
        }
        // Example: cycle week, interval 1, days 1,3 and time 09:00 give the prefix, 1 and the week
        // unit, then " (1,3)" and " 09:00"; blank days or time leave their part out.
        return ResManager.loadKDString("每", "WSPeriodBo_5", BOS_EARLYWARN) + interval + unit
                + (StringKit.isBlank(days) ? "" : " (" + days + ")") + (StringKit.isBlank(time) ? "" : " " + time);
    }
}
