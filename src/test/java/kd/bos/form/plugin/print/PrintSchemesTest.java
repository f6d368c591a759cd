package kd.bos.form.plugin.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.ScriptRun;
import kd.bos.print.core.utils.PdfPages;

/**
 * Print schemes, the filter editor, the script-print priority scheme and script print (examples/print-old-schemes.txt).
 */
class PrintSchemesTest {
    private static ScriptRun run;

    @BeforeAll
    static void runScript() {
        run = ScriptRun.run("print-old-schemes", "print-templates", "cloud-print", "print-old");
    }

    /** The template combos, the saved scheme with its rows, a second "other" row refused; reopened and saved, it keeps its default template. */
    @Test
    void schemeSavesItsRows() {
        String s = run.between("> open bos_printingscheme billformid", "> open demo_printbill_list");
        assertTrue(s.contains("combo filtertemplateid items old01:演示单旧模板, oldtpl1:演示单旧版模板, listtpl1:演示单清单模板"), s);
        assertTrue(s.contains("仅允许添加一条类型为【其它】的条件。"), s);
        assertTrue(s.contains("sch1 | 1 | 1 | oldtpl1") && s.contains("1 | 金额大于500 | 1 | oldtpl1") && s.contains("2 |  | 2 | listtpl1"), s);
    }

    /** The filter editor's grid over the bill's fields refuses an unknown field, then hands back the condition's name and JSON. */
    @Test
    void filterEditorReturnsTheCondition() {
        String s = run.between("> click filtername", "> set complexsetting[1]");
        assertTrue(s.contains("notification[error] 过滤条件的字段“nosuchfield”不存在。"), s);
        assertTrue(s.contains("filter grid filtergridap columns") && s.contains("value complexsetting[0].filtername = 金额大于500"), s);
        assertTrue(s.contains("filtercondition = {\"filterRow\":[{\"compareType\":\">\",\"fieldName\":\"amount\",\"value\":\"500\"}]}"), s);
    }

    /** Job building by the preferred scheme: the condition's template for 1001, the other one for 1003. */
    @Test
    void previewBuildsJobsByTheScheme() {
        assertTrue(run.out.indexOf("\"billIds\":[1001],") > 0 && run.out.indexOf("\"templateId\":\"oldtpl1\",\"workFlowParams\":{\"approveline\"") > 0, run.out.toString());
        assertTrue(run.out.indexOf("\"billIds\":[1003],") > 0 && run.out.indexOf("\"templateId\":\"listtpl1\"") > 0, run.out.toString());
        PdfPages pdf = PdfPages.read(run.files.get(0));
        assertEquals(2, pdf.count());
        assertTrue(pdf.texts.get(0).contains("PB-001") && pdf.texts.get(1).contains("打印演示单清单") && pdf.texts.get(1).contains("PB-003"), pdf.texts.toString());
    }

    /** The tree list sets the scheme preferred and deletes it after the confirm. */
    @Test
    void treeListSetsPreferredAndDeletes() {
        String s = run.between("> open bos_printingscheme_list", "> open bos_scriptpriority");
        assertTrue(s.contains("设置首选方案成功") && s.contains("operation delete deleted 1 rows") && s.contains("schemes\n  0"), s);
    }

    /** The priority scheme's combos list the script templates; script print picks the label by the condition. */
    @Test
    void scriptPrintByPriority() {
        String s = run.from("> open bos_scriptpriority");
        assertTrue(s.contains("combo defaulttemplate items 9001:发货标签"), s);
        assertTrue(s.contains("创建打印任务成功") && s.contains("zpl | ZDesigner GK888t | 1"), s);
        assertTrue(s.contains("请在【脚本打印方案】中配置模板或检查是否禁用"), s);
    }
}
