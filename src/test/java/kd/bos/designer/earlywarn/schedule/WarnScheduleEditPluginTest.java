/*
 * Drives the warning-schedule list and detail forms through HostScript, then checks the printed
 * transcript and the rows left in the job, schedule and log tables. Each test starts from
 * HostScript.reset and the earlywarn seed, which supplies schedule S200 (WS_EXPORT) on
 * early-warning object W101. A dialog step opens a form with click, sets values in it and closes
 * it with click btnok, after which the parent field shows what came back.
 */
package kd.bos.designer.earlywarn.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class WarnScheduleEditPluginTest {

    @BeforeEach
    void seed() {
        HostScript.reset();
        Seed.load("earlywarn");
    }

    @Test
    void aNewScheduleTakesPeriodReceiversAndMessageFromTheDialogsAndSyncsItsJob() {
        // Days 1,7 come back as 2,1 in the job's cron, meaning Monday and Sunday. The synced job
        // is stored with fenable 0.
        String out = HostScript.run("open bos_warnschedule", "node a1", "item btn_new", "set number WS_NEW", "set name 每周监控",
            "set early_warn W101", "click monitor_period", "set cycle week", "set time 09:00", "set days 1,7", "click btnok",
            "click msg_receiver", "set receivers[0].type field", "set receivers[0].value creator", "click btnok",
            "click msg_single_content", "node bos_exportlog", "node billno", "node creator.name", "click btnok",
            "item btn_sync", "close", "sql select fnumber, fcron, fenable from t_sch_job where fnumber = 'WS_NEW'");
        assertTrue(out.contains("form shown bos_warnschedule_detail {bizAppId=a1, warnScheduleId=, copy=false}"), out);
        assertTrue(out.contains("filter grid filtergridap on bos_exportlog: []"), out);
        assertTrue(out.contains("data returned {cycle=week, interval=1, time=09:00, days=1,7}") && out.contains("value monitor_period = 每1周 (1,7) 09:00"), out);
        assertTrue(out.contains("form shown bos_warnschedule_receiver {receivers=[], dataSource=bos_exportlog}\n  value userfields = creator"), out);
        assertTrue(out.contains("value msg_receiver = [field:creator]") && out.contains("value msg_single_content = {billno}{creator.name}"), out);
        assertTrue(out.contains("notification[success] 成功同步至调度中心。") && out.contains("row #1") && out.endsWith("WS_NEW | 0 0 9 ? * 2,1 | 0\n"), out);
    }

    @Test
    void anOpenScheduleIsReusedAndItsCopiesGetNewIdsAndNumbers() {
        // Linking S200 a second time, from the list inside the main page, activates the open
        // detail form instead of showing another. Save and copy then gives a new id, a number and
        // name with copy suffixes, and an empty filter. Save and new blanks the fields.
        String out = HostScript.run("open bos_warnschedule", "link S200", "within bos_warnschedule link S200",
            "item btn_save_and_copy", "item btn_save", "item btn_save_and_new", "close",
            "sql select fnumber, fname, fid <> 'S200' as new_id, fdata like '%\"filterRow\":[]%' as empty_filter from t_meta_warnschedule order by fnumber");
        assertEquals(1, out.split("form shown bos_warnschedule_detail", -1).length - 1, out);
        assertTrue(out.contains("form activated bos_warnschedule_detail"), out);
        assertTrue(out.contains("filter grid filtergridap on bos_exportlog: [finishtime is null ]"), out);
        assertTrue(out.contains("value number = WS_EXPORT_copy\n  value name = 引出未完成监控_复制\n  filter grid filtergridap on bos_exportlog: []"), out);
        assertTrue(out.contains("value number = \n  value name = \n  value biz_app = null\n  value early_warn = null"), out);
        assertTrue(out.endsWith("WS_EXPORT | 引出未完成监控 | false | false\n  WS_EXPORT_copy | 引出未完成监控_复制 | true | true\n"), out);
        // Copying from the list opens the detail with copy=true and the source id, and the number
        // gets the same suffix.
        out = HostScript.run("select S200", "item btn_copy");
        assertTrue(out.contains("{bizAppId=, warnScheduleId=S200, copy=true}") && out.contains("value number = WS_EXPORT_copy"), out);
    }

    @Test
    void runNowSavesThenLogsTheRunAndNotifies() {
        // Run now writes a Manual log row whose detail holds the start and end entries. Without
        // the execute permission, the same button only reports the error.
        String out = HostScript.run("open bos_warnschedule", "link S200", "item btn_run",
            "sql select fscheduleid, foptype, fstatus, fdetail from t_warn_schedulelog");
        assertTrue(out.contains("warning engine run WS_EXPORT (Manual, log ") && out.contains("on EW_EXPORT_extend, condition [finishtime is null ], receivers [field:creator]"), out);
        assertTrue(out.contains("notification[success] 手动执行成功。"), out);
        assertTrue(out.endsWith("S200 | Manual | Success | 手工执行: 手动执行开始; 手工执行: 手动执行结束\n"), out);
        out = HostScript.run("sql delete from t_host_userperm where fpermitem = 'execute'", "item btn_run");
        assertTrue(out.endsWith("notification[error] 您没有“监控方案”的“手工执行”操作的功能权限。\n"), out);
    }

    @Test
    void aScheduleIsSavedOnlyWhenItsPartsCheckOut() {
        // Each save or dialog OK in this script hits one check: a number used by another schedule,
        // a missing app, a missing period, interval 0, time 8:30 without a leading zero, day 32, a
        // warning object from another app, missing or unknown receivers, and message content
        // naming an unknown field.
        String out = HostScript.run("open bos_warnschedule", "item btn_new", "set number WS_EXPORT", "item btn_save",
            "set number WS_2", "set name 监控", "item btn_save", "set biz_app a2", "set early_warn W101", "item btn_save",
            "click monitor_period", "set interval 0", "click btnok", "set interval 1", "set time 8:30", "click btnok",
            "set cycle month", "set time 08:30", "set days 32", "click btnok", "set days 1,15", "click btnok", "item btn_save",
            "set biz_app a1", "set early_warn W101", "item btn_save", "click msg_receiver", "set receivers[0].type user",
            "set receivers[0].value 9", "click btnok", "set receivers[0].value 12345678901234567890", "click btnok",
            "set receivers[0].value 100001", "click btnok", "item btn_save",
            "click msg_merge_content", "set content {count} {nothing}", "click btnok", "set content {count}", "click btnok");
        String[] tips = {"该编码已经被其他监控方案使用。", "请选择所属应用。", "请设置监控周期。", "执行间隔须在1到31之间。",
            "执行时间的格式为HH:mm。", "执行日须在1到31之间。", "业务预警对象不属于方案所属应用。", "请设置消息接收人。", "用户不存在：9",
            "用户不存在：12345678901234567890", "请设置预警消息内容。", "消息内容引用了不存在的字段：nothing"};
        int at = 0;
        // indexOf starts from where the previous tip was found, so the tips must appear in this
        // order. at > 0 holds because each tip follows earlier output.
        for (String tip : tips) {
            at = out.indexOf("notification[tip] " + tip, at);
            assertTrue(at > 0, tip + "\n" + out);
        }
        assertTrue(out.contains("value monitor_period = 每1月 (1,15) 08:30") && out.endsWith("value msg_merge_content = {count}\n"), out);
        String filter = "set filtergridap {\"filterRow\":[{\"fieldName\":\"creator.%s\",\"compareType\":\"=\",\"value\":\"管理员\"}]}";
        // The filter may only name fields of the data source: creator.nothing is refused and
        // creator.name saves. The job's cron then uses days 1,15 every month.
        out = HostScript.run("set msg_single_content 引出{billno}", String.format(filter, "nothing"), "item btn_save",
            String.format(filter, "name"), "item btn_save");
        assertTrue(out.contains("notification[tip] 过滤条件的字段不在数据源中：creator.nothing"), out);
        assertTrue(out.contains("cron 0 30 8 1,15 1/1 ? disabled") && out.contains("notification[success] 保存成功。"), out);
    }

    @Test
    void closingWithUnsavedChangesAsksFirstAndFreesTheListsPage() {
        // The first close asks, and answer no keeps the form. After answer yes closes it, linking
        // S200 again shows a new detail form rather than activating the closed one.
        String out = HostScript.run("open bos_warnschedule", "link S200", "set name 改了", "close", "answer no", "close", "answer yes",
            "link S200");
        String[] closes = out.split("> close");
        assertEquals("\n  confirm 检测到您有更改内容，是否不保存直接退出？ [YesNo]\n> answer no\n", closes[1]);
        assertTrue(closes[2].contains("form closed bos_warnschedule_detail") && closes[2].contains("form shown bos_warnschedule_detail"), closes[2]);
    }
}
