/*
 * Checks the schedule list under its cloud and app tree, together with its copy, enable, disable
 * and delete items, through HostScript transcripts on the earlywarn seed.
 */
package kd.bos.designer.earlywarn.schedule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class WarnScheduleTreeListPluginTest {

    @BeforeEach
    void seed() {
        HostScript.reset();
        Seed.load("earlywarn");
    }

    @Test
    void schedulesAreListedByCloudAndApp() {
        // Splitting on "> node" leaves the open step in steps[0] and each node's output at the
        // next index. Cloud c2 lists nothing, while app a1 and the root both list S200.
        String[] steps = HostScript.run("open bos_warnschedule", "node c2", "node a1", "node rootNode").split("> node");
        assertTrue(steps[0].contains("disabled btnnew,btnedit,btndel") && steps[0].contains("row #1 S200 | number=WS_EXPORT"), steps[0]);
        assertTrue(steps[1].contains("list billlistap 0 rows"), steps[1]);
        assertTrue(steps[2].contains("row #1 S200") && steps[3].contains("row #1 S200"), steps[2] + steps[3]);
    }

    @Test
    void copyingASchemeThatIsOpenForEditingOpensACopyForm() {
        // With the detail of S200 already open from the main page, copying from the list still
        // opens a separate copy form.
        String out = HostScript.run("open host_mainpage", "show bos_warnschedule", "link S200", "within bos_warnschedule select S200",
            "within bos_warnschedule item btn_copy");
        assertTrue(out.contains("form shown bos_warnschedule_detail {bizAppId=, warnScheduleId=S200, copy=true}"), out);
    }

    @Test
    void enableAndDisableFollowTheJobAndOnlyDisabledSchedulesAreDeletedWithTheirJobs() {
        // The first delete comes while S200 is enabled and is refused. After disable, the second
        // delete removes both the schedule and its job row.
        String out = HostScript.run("open bos_warnschedule", "select S200", "item btn_enable", "answer yes",
            "select S200", "item btn_del", "select S200", "item btn_disable", "answer yes", "select S200", "item btn_del", "answer yes",
            "sql select count(*) as left_rows from t_sch_job where fid = 'S200'");
        assertTrue(out.contains("confirm 确定要启用监控方案吗？ [OKCancel]\n> answer yes\n  job WS_EXPORT saved: EarlyWarnService.execute "
            + "{warnScheduleId=S200, operationType=Schedule} cron 0 30 8 1/1 * ? enabled\n  notification[success] 启用成功。"), out);
        assertTrue(out.contains("row #1 S200 | number=WS_EXPORT | name=引出未完成监控 | biz_app=a1 | early_warn=W101 | enable=true"), out);
        assertTrue(out.contains("notification[tip] 选择的监控方案中存在已启用的方案，不可删除"), out);
        assertTrue(out.contains("cron 0 30 8 1/1 * ? disabled\n  notification[success] 禁用成功。"), out);
        assertTrue(out.contains("job S200 deleted\n  notification[success] 删除成功。\n  list billlistap 0 rows") && out.endsWith("left_rows\n  0\n"), out);
    }
}
