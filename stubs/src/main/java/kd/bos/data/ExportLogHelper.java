// Stand-in for the platform's export-log helper: writes the bos_exportlog record of a list export.
package kd.bos.data;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.host.Orm;

public class ExportLogHelper {

    private static DynamicObject load(Object logId) {
        DynamicObject log = Orm.loadSingle("bos_exportlog", logId);
        return log != null ? log : new DynamicObject(Meta.type("bos_exportlog"));
    }

    /** The record when the export starts: what is exported, how many bills, by whom. */
    public static void create(Object logId, String bizObject, int total, String exptType) {
        DynamicObject log = new DynamicObject(Meta.type("bos_exportlog"));
        log.set("id", logId);
        log.set("bizobject", bizObject);
        log.set("billstatus", "C");
        log.set("exportstatus", "0");
        log.set("createtime", new Date());
        log.set("creator", Long.valueOf(RequestContext.get().getUserId()));
        log.set("total", total);
        log.set("expttype", exptType);
        Orm.save(log);
    }

    /** The number of bills exported. */
    public static void log(Object logId, int complete) {
        DynamicObject log = load(logId);
        log.set("complete", complete);
        Orm.save(log);
    }

    /** The end of the export: the file's link, or the failure. */
    public static void logAll(Object logId, String url, String logs) {
        DynamicObject log = load(logId);
        log.set("id", logId);
        log.set("downloadurl", url);
        log.set("logs", logs);
        log.set("exportstatus", "1");
        log.set("finishtime", new Date());
        Orm.save(log);
    }
}
