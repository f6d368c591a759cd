/*
 * Tests the form that creates an early-warning object: the checks run on save, the data-source and
 * app fields that depend on each other, and the plugin dialog behind each plugin field. Each test
 * starts from HostScript.reset and the earlywarn seed.
 */
package kd.bos.designer.earlywarn.warn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class EarlyWarnNewPluginTest {

    @BeforeEach
    void seed() {
        HostScript.reset();
        Seed.load("earlywarn");
    }

    @Test
    void eachMissingFieldGivesItsTipThenTheObjectIsSavedAndListed() {
        // Each save in turn hits one missing or wrong field: no number, a number already used, no
        // app after clearing it, and no data source. The fifth save closes the form and stores a
        // leaf that is its own master and inheritance path.
        String out = HostScript.run("open warn_earlywarn", "node a2", "item btn_add", "click btn_save", "set number EW_EXPORT",
            "click btn_save", "set number EW_RULE", "set name 编码规则预警", "set biz_app", "click btn_save", "set biz_app a2",
            "click btn_save", "set data_source EO_CODERULE", "click btn_save",
            "sql select fnumber, fbiz_app_id, fleaf, fmasterid = fid, finheritpath = fid from t_meta_earlywarn where fnumber = 'EW_RULE'");
        String[] tips = {"请填写业务预警对象编码。", "该编码已经被其他业务对象使用。", "请选择业务预警所属应用。", "请设置数据源或注册数据源插件。"};
        String[] saves = out.split("> click btn_save");
        for (int i = 0; i < tips.length; i++) {
            assertTrue(saves[i + 1].startsWith("\n  notification[tip] " + tips[i]), saves[i + 1]);
        }
        assertTrue(saves[5].contains("data returned success\n  form closed warn_earlywarn_new\n  list billlistap 1 rows"), saves[5]);
        assertTrue(out.contains("EW_RULE | a2 | 1 | true | true"), out);
    }

    @Test
    void aDataSourceBringsItsAppAndAnotherAppClearsTheDataSource() {
        // Choosing EO_CODERULE fills in its app, and the lookup is then limited to that app.
        // Choosing app a1 clears the data source.
        String out = HostScript.run("open warn_earlywarn_new", "set data_source EO_CODERULE", "f7 data_source", "set biz_app a1");
        assertTrue(out.contains("value biz_app = bos_devportal_bizapp{number=gl"), out);
        assertTrue(out.contains("lookup data_source on bos_entityobject filter [bizappid = 'a2'] {pagetype=extend, isLookUp=true, refappid=a2}"), out);
        assertTrue(out.endsWith("value data_source = null\n"), out);
    }

    @Test
    void thePluginDialogWritesEachListBackAsJsonAndPluginsMustFitTheirKind() {
        HostScript.run("open warn_earlywarn_new", "set number EW_P", "set name 插件预警", "set biz_app a1", "set data_source EO_EXPORTLOG");
        for (String key : new String[] {"plugin_get_data", "plugin_write_out", "plugin_message_compiler", "plugin_message_handler",
            "plugin_custom_receiver"}) {
            // Each plugin field opens the plugin editor with an empty list and stores the returned
            // list as JSON.
            String out = HostScript.run("click " + key, "return value=[{\"className\":\"demo.X\",\"enabled\":false}]");
            assertTrue(out.contains("form shown bos_plugin_edit {formId=warn_earlywarn_new, plugins=[]}")
                && out.endsWith("value " + key + " = [{\"className\":\"demo.X\",\"enabled\":false}]\n"), out);
        }
        // The write-out field refuses a class outside its interface. The data-source field first
        // refuses two enabled plugins, then one that does not implement its interface. Reopening a
        // field passes its stored list to the editor.
        String out = HostScript.run("click plugin_write_out", "return value=[{\"className\":\"java.lang.String\",\"enabled\":true}]",
            "click btn_save", "click plugin_write_out", "return value=[]", "click plugin_get_data",
            "return value=[{\"className\":\"demo.A\",\"enabled\":true},{\"className\":\"demo.B\",\"enabled\":true}]", "click btn_save",
            "click plugin_get_data", "return value=[{\"className\":\"demo.A\",\"enabled\":true}]", "click btn_save");
        assertTrue(out.contains("plugins=[{\"className\":\"demo.X\",\"enabled\":false}]}"), out);
        assertTrue(out.contains("notification[tip] 数据写出插件需要实现或继承自IEarlyWarnWriteOut接口。"), out);
        assertTrue(out.contains("notification[tip] 数据源插件为单插件机制，只能有一个插件生效。"), out);
        assertTrue(out.endsWith("notification[tip] 数据源插件需要实现或继承自IEarlyWarnDataSource接口。\n"), out);
    }
}
