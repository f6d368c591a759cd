/*
 * Maps early-warning schedule metadata to a scheduler job, and deletes jobs. sync builds a JobInfo
 * with the metadata's id and number, targets method execute of EarlyWarnService with the schedule
 * id and the Schedule operation type as parameters, takes its cron from the monitor period and its
 * enable flag from the schedule. cron turns a WSPeriodBo into six-field cron text.
 */
package kd.bos.designer.earlywarn.kit;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 监控方案在调度中心的作业：作业与方案同 id，按监控周期执行预警服务，随方案启用、禁用
 */
public class JobKit {

    private JobKit() {
    }

    /**
     * 创建或更新方案的作业
     */
    public static void sync(WarnScheduleMetadata meta) {
        WarnSchedule schedule = meta.getWarnSchedule();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("warnScheduleId", meta.getId());
        params.put("operationType", WarnScheduleOperationType.Schedule.toString());
        JobInfo job = new JobInfo();
        job.setId(meta.getId());
        job.setNumber(meta.getNumber());
        job.setName(meta.getName().getLocaleValue());
        job.setAppId(schedule.getBizAppId());
        job.setServiceName("EarlyWarnService");
        job.setMethodName("execute");
        job.setParams(params);
        job.setCronExpression(cron(WSPeriodBo.fromMap(schedule.getMonitorPeriod())));
        job.setEnable(schedule.isEnable());
        ScheduleServiceHelper.saveJob(job);
    }

    /**
     * Deletes one job per row, using the row's id field as the job id.
     */
    public static void deleteBatch(DynamicObjectCollection jobInfos) {
        for (DynamicObject job : jobInfos) {
            ScheduleServiceHelper.deleteJob(job.getString("id"));
        }
    }

    /**
     * 监控周期的 cron 表达式（秒 分 时 日 月 周）；周几 1-7 为周一至周日
     */
    public static String cron(WSPeriodBo period) {
        // An empty period gives an empty expression.
        if (period.isEmpty()) {
            return "";
        }
        // A blank time means 00:00; any other time is split at the colon into hour and minute.
        String[] hm = StringKit.isBlank(period.getTime()) ? new String[] {"0", "0"} : period.getTime().split(":");
        int hour = Integer.parseInt(hm[0]);
        int minute = Integer.parseInt(hm[1]);
        int n = period.getInterval();
        switch (period.getCycle()) {
            case WSPeriodBo.MINUTE:
                // Minute and hour cycles ignore the time; for example, interval 5 gives "0 0/5 * *
                // * ?".
                return "0 0/" + n + " * * * ?";
            case WSPeriodBo.HOUR:
                return "0 0 0/" + n + " * * ?";
            case WSPeriodBo.DAY:
                // Runs every n days from the 1st at the set time; for example, 08:30 every 2 days
                // gives "0 30 8 1/2 * ?".
                return "0 " + minute + " " + hour + " 1/" + n + " * ?";
            case WSPeriodBo.WEEK:
                StringBuilder days = new StringBuilder();
                for (String day : period.getDays().split(",")) {
                    // Day d becomes d % 7 + 1, so 1 (Monday) becomes 2 and 7 (Sunday) becomes 1;
                    // for example, days "1,7" at 09:00 give "0 0 9 ? * 2,1".
                    days.append(days.length() == 0 ? "" : ",").append(Integer.parseInt(day.trim()) % 7 + 1);
                }
                return "0 " + minute + " " + hour + " ? * " + days;
            default:
                // The remaining cycle uses the days list, with spaces removed, as the day of month
                // every n months from January; for example, days "1, 15" at 06:00 every 3 months
                // give "0 0 6 1,15 1/3 ?".
                return "0 " + minute + " " + hour + " " + period.getDays().replace(" ", "") + " 1/" + n + " ?";
        }
    }
}
