/*
 * Drives the system parameter console by script after Seed loads the "param-console" data. Opened
 * from a portal with an app id, the console builds a tree of clouds and apps and shows the chosen
 * app's parameter form in a panel for an org and an account book. Toolbar items save, refresh and
 * open the dimension form. Some tests switch the current user and insert permission rows by sql;
 * after each test the user goes back to 100001.
 */
package kd.bos.form.plugin.param;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class ParameterConsolePluginTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
        // The seed loads after the reset, so every test starts from the same console data.
        Seed.load("param-console");
    }

    @AfterEach
    void restoreUser() {
        // Two tests switch to user 100002, so each test puts user 100001 back afterwards for the
        // next one.
        RequestContext.get().setUserId("100001");
    }

    private static String openFromApp(String app) {
        // The app id on the portal decides which app's parameter form the console opens.
        return HostScript.run("open bos_portal appid=" + app, "show bos_sysparamconsole");
    }

    @Test
    void openingFromAnAppShowsItsParameterFormForTheFirstOrg() {
        String out = openFromApp("bas");
        // the app not enabled in the console (hr) is left out: /biz, public, 2 clouds, 2 apps
        assertTrue(out.contains("tree paratree nodes added under /biz(分类): 6") && out.contains("value viewtype = 法人组织"), out);
        // App bas maps to tree node a1, and the first org, 100000, is chosen with account book 0.
        // The save and dimension items are enabled.
        assertTrue(out.contains("form shown bas_param {paramappid=a1, acctbookid=0, paramcloudid=null, viewtype=15, orgid=100000}")
            && out.contains("form bas_param shown in settingspanel") && out.contains("enabled save,groupcontrol"), out);
        // Without an app id on the portal, the console shows a tip, disables both items and opens
        // no parameter form.
        out = HostScript.run("close", "close", "open bos_portal", "show bos_sysparamconsole");
        assertTrue(out.contains("notification[tip] 请在应用中打开参数配置。") && out.contains("disabled save,groupcontrol")
            && !out.contains("form shown bas_param"), out);
    }

    @Test
    void saveNeedsTheMustInputFieldsThenStoresTheValuesThatTheFormReadsBack() {
        openFromApp("bas");
        // Only maxrows is set, so the must-input field billprefix blocks the save and nothing is
        // stored.
        String out = HostScript.run("within bas_param set maxrows 20", "item save");
        assertTrue(out.contains("field tip Error billprefix: 值不能为空。") && out.contains("notification[tip] 请按要求填写“单据前缀”。")
            && !out.contains("system parameter saved"), out);
        out = HostScript.run("within bas_param set billprefix PO", "item save", "item refresh");
        // The save is stored under app a1, org 100000 and book 0. Refresh clears the tree and
        // loads the saved values back.
        assertTrue(out.contains("system parameter saved /a1 org 100000 book 0: {\"maxrows\":20,\"autocode\":false,\"billprefix\":\"PO\",\"id\":0}")
            && out.contains("notification[success] 保存成功。") && out.contains("app log [null/bos_sysparamconsole org 100000] 保存: 保存成功。"), out);
        assertTrue(out.contains("tree paratree cleared") && out.contains("parameters loaded {\"maxrows\":20,\"autocode\":false,\"billprefix\":\"PO\",\"id\":0}"), out);
    }

    @Test
    void searchCyclesThroughTheMatchingNodes() {
        openFromApp("bas");
        // Three searches for the same text step from c1 to c2 and then wrap back to c1. Text that
        // matches nothing shows a tip.
        String out = HostScript.run("search 云", "search 云", "search 云", "search 不存在");
        // The split puts each search's output in steps[1] to steps[4]; steps[0] holds the output
        // before the first search.
        String[] steps = out.split("> search");
        assertTrue(steps[1].contains("focused c1(基础服务云)") && steps[2].contains("focused c2(财务云)") && steps[3].contains("focused c1(基础服务云)"), out);
        assertTrue(steps[4].contains("notification[tip] 不存在与“不存在”的相关数据。"), out);
    }

    @Test
    void theAccountBookShowsByNameAndChangingItOrTheOrgReopensTheForm() {
        openFromApp("bas");
        // Node a2 opens with account book 501, shown by its name.
        String out = HostScript.run("node a2");
        assertTrue(out.contains("value acctbook = 主账簿") && out.contains("form shown gl_param {paramappid=a2, acctbookid=501"), out);
        // Picking book 502 shows its name and reopens the form with that book.
        out = HostScript.run("click acctbook", "select 502");
        assertTrue(out.contains("value acctbook = 副账簿") && out.contains("form shown gl_param {paramappid=a2, acctbookid=502"), out);
        // Changing the org to 100001 resets the book to 0 and blanks its name. The org lookup
        // offers only orgs 100000 and 100001.
        out = HostScript.run("set orgfield 100001", "f7 orgfield");
        assertTrue(out.contains("acctbookid=0, paramcloudid=null, viewtype=10, orgid=100001}") && out.contains("value acctbook = \n"), out);
        assertTrue(out.contains("lookup orgfield filter id in (100000,100001)"), out);
    }

    @Test
    void afterTheOrgChangesTheParametersAreSavedWithoutTheBookPickedBefore() {
        openFromApp("bas");
        // The book 502 picked under the old org is not kept, so the save goes to org 100001 with
        // book 0.
        String out = HostScript.run("node a2", "click acctbook", "select 502", "set orgfield 100001", "item save");
        assertTrue(out.contains("system parameter saved /a2 org 100001 book 0:"), out);
    }

    @Test
    void aUserWithRightsInOneOrgGetsThatOrgAndOnlyThatOrgToPick() {
        RequestContext.get().setUserId("100002");
        // User 100002 gets the inserted permission row only in org 100001.
        HostScript.run("sql insert into t_host_userperm (fuserid, forgid, fentity, fpermitem) values (100002, 100001, 'bas_param', '47150e89000000ac')");
        String out = HostScript.run("open bos_portal appid=bas", "show bos_sysparamconsole", "f7 orgfield");
        // The form opens for org 100001 instead of the first org, and the lookup is limited to
        // that org.
        assertTrue(out.contains("form shown bas_param {paramappid=a1, acctbookid=0, paramcloudid=null, viewtype=15, orgid=100001}")
            && out.contains("lookup orgfield filter id in (100001)"), out);
    }

    @Test
    void setDimensionsOpensTheDimensionFormWithTheParameters() {
        openFromApp("gl");
        // For app gl, the dimension form receives the form id, the parameter id p2, the org and
        // the view tree type.
        String out = HostScript.run("item groupcontrol");
        assertTrue(out.contains("form shown bos_param_dimensionset {paramFormId=gl_param, paramId=p2, orgId=100000, viewTreeType=10}"), out);
    }

    @Test
    void refreshRebuildsTheTreeAndReopensTheNodeOrTheFirstNodeWhenItIsGone() {
        openFromApp("bas");
        // Between the two refreshes, app a2 is disabled in the console table.
        String out = HostScript.run("node a2", "item refresh",
            "sql update t_bas_sysparaconsole set FENABLED = '0' where FAPPID = 'a2'", "item refresh");
        String[] steps = out.split("> item refresh");
        // The first refresh closes the open form, rebuilds all 6 nodes and opens a2 again.
        assertTrue(steps[1].contains("form closed gl_param\n  tree paratree cleared\n  tree paratree nodes added under /biz(分类): 6\n"
            + "  tree paratree focused a2(总账)") && steps[1].contains("form shown gl_param {paramappid=a2, acctbookid=501"), out);
        // Once a2 is disabled, the tree has 4 nodes and focus falls to the first node, a1, whose
        // form opens.
        assertTrue(steps[2].contains("nodes added under /biz(分类): 4") && steps[2].contains("focused a1(基础资料)")
            && steps[2].contains("form shown bas_param {paramappid=a1"), out);
    }

    @Test
    void aUserWithoutViewPermissionGetsNoFormAndOneWithoutModifyCannotSave() {
        RequestContext.get().setUserId("100002");
        String out = openFromApp("bas");
        // Without permission in org 100000, the user gets a tip naming the org, and no form opens.
        assertTrue(out.contains("notification[tip] 用户没有当前组织的参数查看权限，组织名称：总部。") && !out.contains("form shown bas_param"), out);
        HostScript.run("sql insert into t_host_userperm (fuserid, forgid, fentity, fpermitem) values (100002, 100000, 'bas_param', '47150e89000000ac')");
        out = HostScript.run("item refresh");
        // After the permission row is inserted, refresh opens the form, but save and the dimension
        // item stay disabled.
        assertTrue(out.contains("form shown bas_param") && out.contains("disabled save,groupcontrol"), out);
        assertFalse(out.contains("enabled save"), out);
    }
}
