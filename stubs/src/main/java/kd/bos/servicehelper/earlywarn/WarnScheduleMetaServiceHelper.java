// Stand-in for the platform's warning schedule store: a bos_warnschedule row per schedule, the schedule itself
// kept as JSON. A schedule's job in the scheduler carries the schedule's id.
package kd.bos.servicehelper.earlywarn;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.orm.query.QFilter;

public class WarnScheduleMetaServiceHelper {
    private static final String ENTITY = "bos_warnschedule";

    public static boolean idExists(String id) {
        return id != null && !id.isEmpty() && Orm.loadSingle(ENTITY, id) != null;
    }

    /**
     * fromCache is ignored in this stub, so the row is always read afresh rather than from the
     * platform's metadata cache.
     */
    public static WarnScheduleMetadata loadMetaById(String id, boolean fromCache) {
        DynamicObject row = Orm.loadSingle(ENTITY, id);
        if (row == null) {
            return null;
        }
        WarnScheduleMetadata meta = new WarnScheduleMetadata();
        meta.setId(id);
        meta.setNumber(row.getString("number"));
        meta.setName(new LocaleString(row.getString("name")));
        WarnSchedule schedule = SerializationUtils.fromJsonString(row.getString("data"), WarnSchedule.class);
        schedule.setEnable(row.getBoolean("enable"));
        meta.setWarnSchedule(schedule);
        return meta;
    }

    public static void save(WarnScheduleMetadata meta) {
        DynamicObject row = Orm.loadSingle(ENTITY, meta.getId());
        if (row == null) {
            row = new DynamicObject(Meta.type(ENTITY));
            row.set("id", meta.getId());
        }
        WarnSchedule schedule = meta.getWarnSchedule();
        row.set("number", meta.getNumber());
        row.set("name", meta.getName().getLocaleValue());
        row.set("biz_app", schedule.getBizAppId());
        row.set("early_warn", schedule.getEarlyWarnId());
        row.set("enable", schedule.isEnable());
        row.set("sync_time", new Date());
        row.set("data", SerializationUtils.toJsonString(schedule));
        Orm.save(row);
    }

    public static void delete(List<String> ids) {
        Orm.delete(ENTITY, new QFilter("id", "in", ids));
    }

    public static void enable(String id) {
        setEnable(id, true);
    }

    public static void disable(String id) {
        setEnable(id, false);
    }

    private static void setEnable(String id, boolean enable) {
        WarnScheduleMetadata meta = loadMetaById(id, false);
        meta.getWarnSchedule().setEnable(enable);
        save(meta);
    }

    /** The scheduler's jobs of the schedules. */
    public static DynamicObjectCollection getJobInfosBy(List<String> ids) {
        return Orm.query("sch_job", "id,number,name", new QFilter("id", "in", ids));
    }
}
