/*
 * Runs LogUpdateTask and its syncBakData step against seeded log tables, then reads back the
 * archive, app-log and settings tables and the upgrade counters in the cache.
 */
package kd.bos.log.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class LogUpdateTaskTest {
    /**
     * One cache line prints the sync, dump and total-dump counts, the step and the upgrading flag.
     */
    private static final String KEYS = "cache bos_log_sync tenant-acct-bos-base-log-sync-count tenant-acct-bos-base-log-dump-count "
        + "tenant-acct-bos-base-log-total-dump-count tenant-acct-bos-base-log-step tenant-acct-bos-base-log-upgrading";

    @BeforeEach
    void reset() {
        HostScript.reset();
        Seed.load("log-upgrade");
    }

    @Test
    void upgradeArchivesWithLocalisedNamesAndKeepsTheRetainedDays() {
        // The task runs first; the selects and the cache line then show its results.
        String out = HostScript.run("run kd.bos.log.formplugin.LogUpdateTask",
            "sql @log select FID, FOPNAMEE, FOPDESCRIPTIONE, FUSERNAME, FBIZAPPNAME, FORGNAME from T_LOG_ARCHIVE order by FID",
            "sql @log select FID from T_LOG_APP order by FID", "sql @log select FUPGRADESTATUS, FDUMPEDCOUNT > 0 from T_LOG_APPSETTING", KEYS);
        // zh_CN row: no zh_CN org name, so zh_TW; en_US row: blank user name, so zh_CN; localised op text wins
        assertTrue(out.contains("1 | 保存 | 保存了E001 | 张三 | 基础服务 | 總部"), out);
        // The en_US row gets English names for operation, application and organisation.
        assertTrue(out.contains("2 | Delete | deleted E002 | 张三 | Base service | Head office"), out);
        assertTrue(out.contains("3 | audit | audited E003 | 张三 | 基础服务 | 總部"), out);
        // 30 retained days: row 1 copied back, rows 2 and 3 gone, row 4 (after the start) kept
        assertTrue(out.contains("  fid\n  1\n  4\n"), out);
        // The settings row ends with upgrade status 1 and a dumped count above zero.
        assertTrue(out.contains("  1 | true"), out);
        // Four rows were synced, the step reached 2 and the upgrading flag is set.
        assertTrue(out.contains("sync-count = 4") && out.contains("step = 2") && out.contains("upgrading = 1"), out);
    }

    @Test
    void aRowThatFailsIsNotCountedAsWritten() {
        // row 4 is still in T_LOG_APP, so copying it back fails and only row 1 is written
        String out = HostScript.run("run kd.bos.log.formplugin.LogUpdateTask", KEYS);
        // dump-count shows only the one written row, while total-dump-count reads 2.
        assertTrue(out.contains("dump-count = 1") && out.contains("total-dump-count = 2"), out);
    }

    @Test
    void withoutASettingsRowOneIsSavedAndHalfAYearIsKept() {
        // With the settings row deleted the task saves a new one with status 1 and keeps half a
        // year, so rows 1, 2 and 4 stay and row 3 goes.
        String out = HostScript.run("sql @log delete from T_LOG_APPSETTING", "run kd.bos.log.formplugin.LogUpdateTask",
            "sql @log select FID from T_LOG_APP order by FID", "sql @log select FUPGRADESTATUS from T_LOG_APPSETTING");
        assertTrue(out.contains("  fid\n  1\n  2\n  4\n") && out.contains("  fupgradestatus\n  1\n"), out);
    }

    @Test
    void backupRowsMoveIntoTheAppLogWithTheirMainTextFirst() {
        // Backup row 11 lands in T_LOG_APP with its main-language text in the E columns.
        String out = HostScript.run("call kd.bos.log.formplugin.LogUpdateTask syncBakData",
            "sql @log select FID, FOPNAMEE, FOPDESCRIPTIONE, FUSERNAME, FORGNAME from T_LOG_APP where FID = 11");
        assertTrue(out.contains("11 | Old op | old entry | 张三 | Head office"), out);
        // Without the backup table the call still completes, and T_LOG_APP holds 5 rows.
        out = HostScript.run("sql @log drop table T_LOG_APP_BAK", "call kd.bos.log.formplugin.LogUpdateTask syncBakData",
            "sql @log select count(*) from T_LOG_APP");
        assertTrue(out.contains("  5\n"), out);
    }
}
