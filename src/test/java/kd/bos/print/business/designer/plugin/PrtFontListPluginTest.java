/*
 * Runs new, unsubmit, submit and delete on the print font list and checks that each clears the
 * tenant entry of a local font cache. The test fills the PrtFontRegion/FontCacheGroup cache
 * itself. After each operation it asserts the entry is gone, then puts it back.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class PrtFontListPluginTest {

    @BeforeEach
    void reset() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
    }

    @Test
    void newAsksForTheDisclaimerAndDeleteDropsTheFontFilesAndTheTenantsFontCache() {
        // Holding this cache lets a null read after an operation show that the operation cleared
        // the tenant entry.
        LocalMemoryCache fonts = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("PrtFontRegion", "FontCacheGroup",
            new CacheConfigInfo());
        fonts.put("tenant", "fonts of the tenant");
        // The first op new shows the disclaimer form and is cancelled.
        String out = HostScript.run("open bos_prt_font", "op new");
        assertTrue(out.contains("list billlistap 2 rows") && !out.contains("方正楷体"), out);
        assertTrue(out.contains("form shown bos_dutystate {type=new}") && out.contains("operation new cancelled"), out);
        // Ticking checkboxfield and confirming accepts the disclaimer, so the next op new goes
        // ahead.
        out = HostScript.run("set checkboxfield true", "click btnok", "op new", "select 7002", "op unsubmit");
        assertTrue(out.contains("operation unsubmit succeeded for [7002]"), out);
        assertNull(fonts.get("tenant"));
        fonts.put("tenant", "fonts of the tenant");
        // Appended to out, so later assertions also see the earlier output. 7001 is refused as not
        // in draft, yet both rows end in status B.
        out += HostScript.run("select 7001 7002", "op submit", "sql select fid, fbillstatus from t_svc_prtfont order by fid");
        assertTrue(out.contains("notification[error] SourceHanSans:数据状态不是暂存，不能提交"), out);
        assertTrue(out.contains("7001 | B\n  7002 | B\n"), out);
        assertNull(fonts.get("tenant"));
        fonts.put("tenant", "fonts of the tenant");
        out += HostScript.run("select 7001", "op delete", "sql select fprinttplid from t_svc_printresource where ftype = '2'");
        // out was reassigned at the second run, so it holds no cancellation from before the
        // disclaimer was accepted.
        assertTrue(out.contains("form closed bos_dutystate") && !out.contains("operation new cancelled"), out);
        assertTrue(out.contains("operation delete deleted 1 rows"), out);
        // After 7001 is deleted, only 7002's type 2 resource row remains.
        assertTrue(out.contains("  fprinttplid\n  7002\n"), out);
        assertNull(fonts.get("tenant"));
    }
}
