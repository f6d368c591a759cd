/*
 * Lists export log records, downloads an export's file and checks who may download it, through
 * launcher lines on a host reset and seeded before each test.
 */
package kd.bos.log.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.HostScript;
import kd.bos.host.Seed;
import kd.bos.url.UrlService;

class ExportLogPluginTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
        Seed.load("export-log");
    }

    /**
     * Tests switch the user and set the permission property; both are restored so later tests
     * start as user 100001 without the check.
     */
    @AfterEach
    void restoreUser() {
        RequestContext.get().setUserId("100001");
        System.clearProperty("attachment.checkFilePermission");
    }

    @Test
    void listShowsTheTimeEachExportTookAndRefusesRangesOverThreeMonths() {
        String out = HostScript.run("list bos_exportlog_list");
        // Each row's duration is derived from its two times: 0.4 seconds shows as 1秒, and a record
        // without an end time has an empty duration.
        assertTrue(out.contains("EX-001 | 2026-12-01 10:00:00.0 | 2026-12-01 10:00:00.4 | 1秒"), out);
        assertTrue(out.contains("| 1小时2分钟5秒") && out.contains("| 1分钟5秒") && out.contains("EX-004 | 2026-12-04 09:00:00.0 | null | \n"), out);
        assertTrue(out.contains("(single select)"), out);
        // This range spans four months, so the list throws its three-month error and shows no
        // rows.
        out = HostScript.run("list bos_exportlog_list createtime >= '2026-09-01 00:00:00' and createtime <= '2026-12-31 00:00:00'");
        assertTrue(out.contains("exception kd.bos.exception.KDBizException: 时间查询范围不能超过3个月。") && !out.contains("EX-001"), out);
    }

    @Test
    void onlyTheCreatorDownloadsTheExportedFile() {
        // With the file-permission property on, the creator opens record 2 and downloads it.
        String out = HostScript.run("call java.lang.System setProperty attachment.checkFilePermission true",
            "list bos_exportlog_list ParentEntityId=bos_user", "bill bos_exportlog 2", "click btnexport");
        assertTrue(out.contains("form shown bos_exportlog {ParentEntityId=bos_user}"), out);
        // The download link carries a 32-character attachment id and a=t.
        assertTrue(out.matches("(?s).*client action download " + UrlService.getDomainContextUrl() + "/attachment/download\\.do\\?attachId=\\w{32}&a=t\n.*"), out);
        assertTrue(out.contains("app log [83bfebc8000017ac/bos_user] 下载引出文件: 查看引出结果下载引出文件bos_user_2.xlsx成功"), out);
        // Another user gets no download action, only the refusal, and the failure is logged.
        out = HostScript.run("user 100002", "click btnexport");
        assertTrue(out.contains("message No permission!") && out.contains("下载引出文件bos_user_2.xlsx失败") && !out.contains("client action"), out);
    }

    @Test
    void aRecordWithoutAFileHidesTheDownloadPanel() {
        // Record 4 has no file: the panel is hidden and no download or log entry follows.
        String out = HostScript.run("bill bos_exportlog 4", "click btnexport");
        assertTrue(out.contains("hidden downloadpanel") && !out.contains("client action") && !out.contains("app log"), out);
    }
}
