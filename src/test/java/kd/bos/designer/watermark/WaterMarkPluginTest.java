/*
 * Tests the watermark settings form on a host reset and seeded with the watermark data, driven by
 * scripted lines. The cases cover the tree of clouds, apps and forms, a search that cycles through
 * its matches, live preview, saving, falling back to the app's setting, and delete after a
 * confirm. Saved settings are read back through WaterMarkCache.loadFromCache and from
 * t_bas_watermark.
 */
package kd.bos.designer.watermark;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class WaterMarkPluginTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
        // The seed is loaded after the reset, so every test starts from the same clouds, apps and
        // forms.
        Seed.load("watermark");
    }

    @Test
    void treeHoldsCloudsAppsAndTheirFormsWithTheMasterAppsForms() {
        String out = HostScript.run("open bos_watermark");
        // root, 2 clouds, 3 apps, forms: bas and its extension see bos_user and bos_org (not the print model), gl sees 2
        assertTrue(out.contains("tree paratree nodes added under rootNode(全部): 12") && out.contains("value level = root"), out);
        out = HostScript.run("node a1x");
        assertTrue(out.contains("value level = app") && out.contains("value objectid = a1x"), out);
    }

    @Test
    void searchCyclesThroughTheMatchesAndFallsBackToIds() {
        String out = HostScript.run("open bos_watermark", "search 凭证", "search 凭证", "search 凭证");
        // Splitting on the search prompt leaves the open's output in steps[0] and one search's
        // output in each of steps[1] to steps[3].
        String[] steps = out.split("> search");
        // The first search selects gl_voucher and expands app a2, the second moves on to
        // gl_vouchertype with the finished-search tip, and the third wraps back to gl_voucher.
        assertTrue(steps[1].contains("value objectid = gl_voucher") && steps[1].contains("tree paratree expanded a2"), out);
        assertTrue(steps[2].contains("value objectid = gl_vouchertype") && steps[2].contains("已经完成搜索"), out);
        assertTrue(steps[3].contains("value objectid = gl_voucher"), out);
        // No open line is run here, so these searches act on the form left open by the previous
        // run; bos_org is found by its id, and a text with no match brings the not-found tip.
        out = HostScript.run("search bos_org", "search nothing-like-this");
        assertTrue(out.contains("value objectid = bos_org") && out.contains("notification[tip] 未搜索到相关结果"), out);
    }

    @Test
    void editsArePreviewedAndSavingKeepsOneRowWhoseTextTheCacheRereads() {
        String out = HostScript.run("open bos_watermark", "node bos_user", "set type 1", "set texttype 1", "set text 机密");
        // Each set pushes the preview to the client as JSON holding text, textType and type.
        assertTrue(out.contains("client call livepreview.setWatermarkPreview [{") && out.contains("\"text\":\"机密\",\"textType\":\"1\",\"type\":\"1\""), out);
        out = HostScript.run("item bar_save", "call kd.bos.form.watermark.WaterMarkCache loadFromCache bos_user",
            "set text 绝密", "item bar_save", "call kd.bos.form.watermark.WaterMarkCache loadFromCache bos_user",
            "call kd.bos.form.watermark.WaterMarkCache loadFromCache bos_org",
            "sql select flevel, fobjectid, ftext from t_bas_watermark");
        // The first load returns the first saved text, 机密; after the second save the cache returns
        // 绝密, and bos_org, which has no setting, returns null.
        assertTrue(out.contains("returned WaterMark[object:bos_user type 1, text 机密]"), out);
        assertTrue(out.contains("returned WaterMark[object:bos_user type 1, text 绝密]") && out.contains("returned null"), out);
        // One object row remains, so the second save updated the row and did not add another.
        assertTrue(out.endsWith("  flevel | fobjectid | ftext\n  object | bos_user | 绝密\n"), out);
    }

    @Test
    void aFormWithoutItsOwnSettingTakesItsAppsAndANonCustomTextIsTheUser() {
        String out = HostScript.run("open bos_watermark", "node a2", "set type 1", "set texttype 2", "item bar_save",
            "call kd.bos.form.watermark.WaterMarkCache loadFromCache gl_voucher");
        // gl_voucher has no setting of its own, so the cache returns app a2's, and text type 2
        // takes the user's name, tester, in place of a custom text.
        assertTrue(out.contains("returned WaterMark[app:a2 type 1, text tester]"), out);
    }

    @Test
    void deleteRemovesTheSettingOnlyAfterTheConfirm() {
        String out = HostScript.run("open bos_watermark", "node bos_user", "set type 2", "item bar_save", "item bar_delete",
            "answer no", "sql select count(*) from t_bas_watermark");
        // Answering no keeps the row, so the count is still 1.
        assertTrue(out.contains("confirm 删除该配置后，将无法恢复，确定要删除该配置？") && out.endsWith("  1\n"), out);
        out = HostScript.run("item bar_delete", "answer yes", "sql select count(*) from t_bas_watermark");
        // Answering yes deletes the row and hides the delete button, and the button is not shown
        // again.
        assertTrue(out.contains("notification[success] 删除成功") && out.contains("hidden bar_delete") && out.endsWith("  0\n")
            && !out.contains("shown bar_delete"), out);
    }
}
