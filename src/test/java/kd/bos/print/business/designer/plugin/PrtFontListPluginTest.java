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
        LocalMemoryCache fonts = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("PrtFontRegion", "FontCacheGroup",
            new CacheConfigInfo());
        fonts.put("tenant", "fonts of the tenant");
        String out = HostScript.run("open bos_prt_font", "op new");
        assertTrue(out.contains("list billlistap 2 rows") && !out.contains("方正楷体"), out);
        assertTrue(out.contains("form shown bos_dutystate {type=new}") && out.contains("operation new cancelled"), out);
        out = HostScript.run("set checkboxfield true", "click btnok", "op new", "select 7002", "op submit", "op unsubmit",
            "select 7001", "op delete", "sql select fprinttplid from t_svc_printresource where ftype = '2'");
        assertTrue(out.contains("form closed bos_dutystate") && !out.contains("operation new cancelled"), out);
        assertTrue(out.contains("operation submit (submit) run") && out.contains("operation unsubmit (unsubmit) run"), out);
        assertTrue(out.contains("operation delete deleted 1 rows"), out);
        assertTrue(out.contains("  fprinttplid\n  7002\n"), out);
        assertNull(fonts.get("tenant"));
    }
}
