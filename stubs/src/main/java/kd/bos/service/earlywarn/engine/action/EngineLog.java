// Stand-in for the platform's warning engine run log: one warn_schedulelog row per run, with its steps, status
// and times.
package kd.bos.service.earlywarn.engine.action;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.host.Meta;
import kd.bos.host.Orm;

/**
 * getInstance saves a new warn_schedulelog row marked Running; logNow appends "operation: message"
 * to detail, joined by "; "; end sets status and endtime.
 */
public class EngineLog {
    private final DynamicObject row;

    private EngineLog(DynamicObject row) {
        this.row = row;
    }

    public static EngineLog getInstance(String warnScheduleId, WarnScheduleOperationType type) {
        DynamicObject row = new DynamicObject(Meta.type("warn_schedulelog"));
        row.set("scheduleid", warnScheduleId);
        row.set("optype", type.name());
        row.set("status", WarnScheduleStatus.Running.name());
        row.set("starttime", new Date());
        row.set("detail", "");
        Orm.save(row);
        return new EngineLog(row);
    }

    public void logNow(String operation, String message) {
        row.set("detail", row.getString("detail") + (row.getString("detail").isEmpty() ? "" : "; ") + operation + ": " + message);
        Orm.save(row);
    }

    public String getEarlyWarnLogId() {
        return row.getString("id");
    }

    public void end(WarnScheduleStatus status) {
        row.set("status", status.name());
        row.set("endtime", new Date());
        Orm.save(row);
    }
}
