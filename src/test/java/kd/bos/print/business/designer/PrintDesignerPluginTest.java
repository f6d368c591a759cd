/*
 * Drives the print designer form through HostScript launcher lines, then checks the launcher
 * output and SQL reads of the stored template rows. Before each test the host is reset and seeded
 * with print templates. Within a test, later run calls act on the form an earlier call opened, as
 * the save test's second run shows. The tests cover opening tpl01, saving with a duplicate-key
 * refusal, the PDF preview, language switching, related and custom data sources, plugins, sample
 * templates and the guide flags.
 */
package kd.bos.print.business.designer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class PrintDesignerPluginTest {
    /**
     * Opens tpl01 as a PrintTpl; most tests start from this line.
     */
    private static final String OPEN = "open ide_printdesigner id=tpl01 tplType=PrintTpl";

    /**
     * Runs before every test, so each one starts from the same seeded data under the examples
     * resources.
     */
    @BeforeEach
    void reset() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
    }

    @Test
    void openSendsTheTemplateTheGuideFlagsAndTheDataSources() {
        String out = HostScript.run(OPEN);
        assertTrue(out.contains("label templatename = 演示单模板"), out);
        // On a fresh seed both guide flags are true; finishedGuidesAreNotShownAgain shows one
        // turning false.
        assertTrue(out.contains("\"IsFirstVisit\":true") && out.contains("\"IsFirstUseGrid\":true"), out);
        // The system data source and the bill entity are both offered, along with the entry entity
        // and dotted names for related fields.
        assertTrue(out.contains("\"Key\":\"$DsKey=[System]\"") && out.contains("\"Key\":\"demo_printbill\""), out);
        assertTrue(out.contains("\"Key\":\"entryentity\"") && out.contains("\"Name\":\"客户.电话\""), out);
        assertTrue(out.contains("\"key\":\"demo_tpl01\"") && out.contains("\"language\":\"zh_CN\""), out);
    }

    @Test
    void saveRefusesADuplicateKeyThenStoresTheTemplateAndItsName() {
        // The dupkey design is saved first to draw the KDBizException. The next run puts the valid
        // design into the same still-open form.
        String out = HostScript.run(OPEN, "design printdesigner examples/print/demo-template-dupkey.json", "click save");
        assertTrue(out.contains("KDBizException: 标识不允许重复【billno】，请检查。"), out);
        // Each like-expression yields true or false as its own column, which is why the assertion
        // looks for the row "  true | true".
        out = HostScript.run("design printdesigner examples/print/demo-template.json", "click save",
            "sql select fdata like '%\"entrygrid\"%' as grid, fdata like '%\"textFormat\":\"Amount\"%' as amount from t_svc_printmeta where fid = 'tpl01'",
            "sql select flocaleid, fname from t_svc_printmeta_L where fid = 'tpl01'");
        assertTrue(out.contains("notification[success] 保存成功。") && out.contains("  true | true\n"), out);
        assertTrue(out.contains("  zh_CN | 演示单模板\n"), out);
    }

    @Test
    void previewOpensThePdfOfTheNewestBill() {
        String out = HostScript.run(OPEN, "design printdesigner examples/print/demo-template.json", "click preview",
            "get ${openedUrl}");
        // Preview opens a tempfile print URL. The get that follows downloads it, and its status
        // line shows a PDF body.
        assertTrue(out.contains("url opened http://localhost:8080/ierp/tempfile/print.do?"), out);
        assertTrue(out.contains("status 200 application/pdf") && out.contains("downloaded "), out);
        assertFalse(out.contains("exception"), out);
    }

    @Test
    void switchingLanguageSavesFirstAndTheOtherLanguagesNameIsKept() {
        // Changing language makes a client updateMeta call. The English design saved afterwards
        // adds an en_US name row, and the zh_CN row stays.
        String out = HostScript.run(OPEN, "event printdesigner changePLang @examples/print/change-to-en.json",
            "design printdesigner examples/print/demo-template-en.json", "click save",
            "sql select flocaleid, fname from t_svc_printmeta_L where fid = 'tpl01' order by flocaleid",
            "sql select fdata like '%Demo print bill%' and fdata like '%打印演示单%' as both from t_svc_printmeta where fid = 'tpl01'");
        assertTrue(out.contains("client call printdesigner.updateMeta") && out.contains("label templatename = Demo template"), out);
        // Rows come back ordered by locale, so en_US precedes zh_CN. The fdata check shows both
        // language texts in one stored template.
        assertTrue(out.contains("  en_US | Demo template\n  zh_CN | 演示单模板\n") && out.contains("  both\n  true"), out);
    }

    @Test
    void relatedAndCustomDataSourcesGoToTheDesignerAndIntoTheSavedTemplate() {
        // The return line answers the related modal with a JSON string naming two entities. The
        // custom modal then reuses demo_printbill as its key, which the error notification
        // refuses.
        String out = HostScript.run(OPEN, "event printdesigner openRefDsModal",
            "return [{\"value\":\"[{\\\"number\\\":\\\"demo_customer\\\",\\\"alias\\\":{\\\"zh_CN\\\":\\\"客户资料\\\"},\\\"unionfield\\\":\\\"{}\\\"},"
                + "{\\\"number\\\":\\\"demo_currency\\\",\\\"alias\\\":{\\\"zh_CN\\\":\\\"币别\\\"},\\\"unionfield\\\":\\\"{}\\\"}]\"}]",
            "event printdesigner openCustomDsModal", "set dsentry[0].dskey demo_printbill", "set fieldentry[0].fieldds demo_printbill",
            "set fieldentry[0].fieldkey rate", "set fieldentry[0].fieldtype Number", "click btnok");
        assertTrue(out.contains("client call printdesigner.updateDs [{\"Ref\":[{") && out.contains("\"Name\":\"客户资料\""), out);
        assertTrue(out.contains("\"Name\":\"币别\"") && out.contains("\"Key\":\"amtprecision\""), out);
        assertTrue(out.contains("notification[error] 数据源标识“demo_printbill”已存在。"), out);
        // Renaming the custom source to rates is accepted, and save writes both the related and
        // the custom source into fdata.
        out = HostScript.run("set dsentry[0].dskey rates", "set fieldentry[0].fieldds rates", "click btnok", "click save",
            "sql select fdata like '%demo_customer%' as ref, fdata like '%rates%' as custom from t_svc_printmeta where fid = 'tpl01'");
        assertTrue(out.contains("client call printdesigner.updateDs [{\"Custom\":[{") && out.contains("  true | true"), out);
    }

    @Test
    void aRelatedDataSourceWhoseEntityIsGoneIsNamedAsMissing() {
        // Before the open, this swaps the seeded stplId entry for a refDs naming entity vt_gone.
        // The open then reports that source by its alias but still loads the template.
        String out = HostScript.run("sql update t_svc_printmeta set fdata = replace(fdata, '\"stplId\":\" \"', "
            + "'\"refDs\":\"[{\\\"entityId\\\":\\\"vt_gone\\\",\\\"alias\\\":{\\\"zh_CN\\\":\\\"旧客户\\\"}}]\"') where fid = 'tpl01'", OPEN);
        assertTrue(out.contains("notification[error] 引入数据源“旧客户”不存在。") && out.contains("label templatename = 演示单模板"), out);
    }

    @Test
    void pluginsChosenAreStoredWithTheNextSave() {
        // The plugin form opens with an empty value list. The return line supplies one plugin,
        // which reaches fdata with the save.
        String out = HostScript.run(OPEN, "click plugin", "return {\"value\":[{\"ClassName\":\"demo.Plugin\",\"Type\":0}]}", "click save",
            "sql select fdata like '%demo.Plugin%' as plugins from t_svc_printmeta where fid = 'tpl01'");
        assertTrue(out.contains("form shown ide_plugins {value=[]}") && out.contains("  plugins\n  true"), out);
    }

    @Test
    void aSampleTemplateBringsItsPaperAndPagesUnderThisTemplatesNumber() {
        // Picking sample stpl01 brings its A5 paper into the designer. After save the row keeps
        // number demo_tpl01, records stpl01 and holds the sample's text.
        String out = HostScript.run(OPEN, "click template", "set stpl stpl01", "click btnok", "click save",
            "sql select fnumber, fstplid, fdata like '%销售发票%' as sample from t_svc_printmeta where fid = 'tpl01'");
        assertTrue(out.contains("data returned {stplId=stpl01}") && out.contains("\"paperType\":\"A5\""), out);
        assertTrue(out.contains("  demo_tpl01 | stpl01 | true"), out);
    }

    @Test
    void aSampleTemplateOfTheLibraryIsSavedInTheDesigner() {
        // A library sample opened as PrintTplMetadata saves into t_svc_printtpl with modifier
        // 100001.
        String out = HostScript.run("open ide_printdesigner id=stpl01 tplType=PrintTplMetadata", "click save",
            "sql select fmodifierid, fdirection from t_svc_printtpl where fid = 'stpl01'");
        assertTrue(out.contains("notification[success] 保存成功。") && out.contains("  100001 | A\n"), out);
    }

    @Test
    void finishedGuidesAreNotShownAgain() {
        // Finishing the print guide clears only IsFirstVisit, so on reopen the grid guide is still
        // pending.
        String out = HostScript.run(OPEN, "event printdesigner prtUserGuide", "close", OPEN);
        assertTrue(out.contains("\"IsFirstVisit\":false") && out.contains("\"IsFirstUseGrid\":true"), out);
    }
}
