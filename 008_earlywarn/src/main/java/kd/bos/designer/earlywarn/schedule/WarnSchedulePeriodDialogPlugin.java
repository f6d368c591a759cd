/*
 * A dialog for editing a monitoring period. show serializes the period map to JSON, and
 * afterCreateNewData parses it back into the fields, defaulting the cycle to day for an empty
 * period. On OK, click reads and normalizes the fields and check validates them. A valid period is
 * returned to the caller as a map; otherwise a tip is shown and the dialog stays open.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.EventObject;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

/**
 * 监控周期窗口：周期单位、间隔、执行时间、周几或几号，确定时返回周期（Map）
 */
public class WarnSchedulePeriodDialogPlugin extends AbstractDialogPlugin {

    private static final String FORM_NUMBER = "bos_warnschedule_period";
    private static final String PARAM_PERIOD = "period";
    private static final String CYCLE = "cycle";
    private static final String INTERVAL = "interval";
    private static final String TIME = "time";
    private static final String DAYS = "days";

    @Override
    @SuppressWarnings("unchecked")
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String json = getView().getFormShowParameter().getCustomParam(PARAM_PERIOD);
        // A blank parameter is passed to fromMap as null.
        WSPeriodBo period = WSPeriodBo.fromMap(StringKit.isBlank(json) ? null : JSON.parseObject(json, Map.class));
        // Only the cycle gets a default; interval, time and days are shown as they are.
        getModel().setValue(CYCLE, period.isEmpty() ? WSPeriodBo.DAY : period.getCycle());
        getModel().setValue(INTERVAL, period.getInterval());
        getModel().setValue(TIME, period.getTime());
        getModel().setValue(DAYS, period.getDays());
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String cycle = StringKit.toSafeString(getModel().getValue(CYCLE)).trim();
        Object intervalValue = getModel().getValue(INTERVAL);
        // An interval that is not a number becomes 0, which check rejects.
        int interval = intervalValue instanceof Number ? ((Number) intervalValue).intValue() : 0;
        String time = StringKit.toSafeString(getModel().getValue(TIME)).trim();
        // Spaces are removed, so "1, 3" is checked and saved as "1,3".
        String days = StringKit.toSafeString(getModel().getValue(DAYS)).replace(" ", "");
        String tip = check(cycle, interval, time, days);
        if (tip != null) {
            getView().showTipNotification(tip);
            return;
        }
        // Starts from the map of an empty period so the result has the shape toMap produces, then
        // sets the four values.
        Map<String, Object> period = WSPeriodBo.fromMap(null).toMap();
        period.put(CYCLE, cycle);
        period.put(INTERVAL, interval);
        // Minute and hour cycles save an empty time, and only week and month keep the days, so
        // leftover field values are dropped; JobKit.cron does not use these values for those
        // cycles.
        period.put(TIME, WSPeriodBo.MINUTE.equals(cycle) || WSPeriodBo.HOUR.equals(cycle) ? "" : time);
        period.put(DAYS, WSPeriodBo.WEEK.equals(cycle) || WSPeriodBo.MONTH.equals(cycle) ? days : "");
        getView().returnDataToParent(period);
        getView().close();
    }

    /**
     * 周期的合法性：间隔在单位的范围内，按天及以上须有 HH:mm 的执行时间，按周须有周几（1-7）、按月须有几号（1-31）
     */
    private static String check(String cycle, int interval, String time, String days) {
        // Upper limit of the interval per cycle; week allows only 1, and JobKit.cron's week
        // expression does not use the interval.
        int maxInterval;
        switch (cycle) {
            case WSPeriodBo.MINUTE:
                maxInterval = 59;
                break;
            case WSPeriodBo.HOUR:
                maxInterval = 23;
                break;
            case WSPeriodBo.DAY:
                maxInterval = 31;
                break;
            case WSPeriodBo.WEEK:
                maxInterval = 1;
                break;
            case WSPeriodBo.MONTH:
                maxInterval = 12;
                break;
            default:
                // Any other cycle text, including empty, is refused before the other checks.
                return ResManager.loadKDString("请选择监控周期：minute、hour、day、week 或 month。", "WarnSchedulePeriodDialogPlugin_0", BOS_EARLYWARN);
        }
        if (interval < 1 || interval > maxInterval) {
            return String.format(ResManager.loadKDString("执行间隔须在1到%s之间。", "WarnSchedulePeriodDialogPlugin_1", BOS_EARLYWARN), maxInterval);
        }
        boolean timed = !WSPeriodBo.MINUTE.equals(cycle) && !WSPeriodBo.HOUR.equals(cycle);
        // Needs a two-digit hour 00–23 and minute 00–59: "08:30" passes, while "8:30" and "24:00"
        // fail.
        if (timed && !time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            return ResManager.loadKDString("执行时间的格式为HH:mm。", "WarnSchedulePeriodDialogPlugin_2", BOS_EARLYWARN);
        }
        int maxDay = WSPeriodBo.WEEK.equals(cycle) ? 7 : WSPeriodBo.MONTH.equals(cycle) ? 31 : 0;
        // Days must be digits separated by single commas: "1,3" passes, "1,,3" and "" fail. Each
        // value must then be in range, so 8 fails for a week.
        if (maxDay > 0 && !days.matches("\\d+(,\\d+)*")) {
            return ResManager.loadKDString("请填写执行日，多个以逗号分隔。", "WarnSchedulePeriodDialogPlugin_3", BOS_EARLYWARN);
        }
        // Minute, hour and day cycles skip the day check entirely.
        for (String day : maxDay == 0 ? new String[0] : days.split(",")) {
            if (Integer.parseInt(day) < 1 || Integer.parseInt(day) > maxDay) {
                return String.format(ResManager.loadKDString("执行日须在1到%s之间。", "WarnSchedulePeriodDialogPlugin_4", BOS_EARLYWARN), maxDay);
            }
        }
        return null;
    }

    public static FormShowParameter show(WSPeriodBo period, CloseCallBack callBack) {
        FormShowParameter param = showParameter(FORM_NUMBER, callBack);
        param.setCustomParam(PARAM_PERIOD, JSON.toJSONString(period.toMap()));
        return param;
    }
}
