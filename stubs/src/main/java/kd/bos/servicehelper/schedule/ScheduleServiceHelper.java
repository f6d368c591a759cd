// Stand-in for the platform's scheduler (dispatch centre): it keeps the jobs (sch_job rows) so a run can list
// them; it starts none of them.
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.HostLog;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.schedule.api.JobInfo;

public class ScheduleServiceHelper {

    /** Creates the job, or updates the one of its id. */
    public static void saveJob(JobInfo job) {
        DynamicObject row = Orm.loadSingle("sch_job", job.getId());
        if (row == null) {
            row = new DynamicObject(Meta.type("sch_job"));
            row.set("id", job.getId());
        }
        row.set("number", job.getNumber());
        row.set("name", job.getName());
        row.set("appid", job.getAppId());
        row.set("service", job.getServiceName());
        row.set("method", job.getMethodName());
        row.set("params", SerializationUtils.toJsonString(job.getParams()));
        row.set("cron", job.getCronExpression());
        row.set("enable", job.isEnable());
        Orm.save(row);
        HostLog.record("job " + job.getNumber() + " saved: " + job.getServiceName() + "." + job.getMethodName() + " "
            + job.getParams() + " cron " + job.getCronExpression() + (job.isEnable() ? " enabled" : " disabled"));
    }

    public static void deleteJob(String id) {
        int n = Orm.delete("sch_job", new kd.bos.orm.query.QFilter("id", "=", id));
        HostLog.record("job " + id + (n > 0 ? " deleted" : " not found"));
    }
}
