package kd.bos.form.operate.printop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

/**
 * How the print operations build their jobs: from the user's setting (conditions, bill types), the checks before
 * printing, the confirm of a large selection, and the previews without jobs (dynamic form, report).
 */
class PrintJobRulesTest {

    @BeforeEach
    void seed() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("cloud-print");
        Seed.load("print-old");
    }

    private static String setting(String formId, String json) {
        return "sql insert into t_host_usersetting (fuserid, fkey, fvalue) values (100001, '" + formId + "_printsetting', '" + json + "')";
    }

    private static final String OVER_500 = "{\\\"filterRow\\\":[{\\\"fieldName\\\":\\\"amount\\\",\\\"compareType\\\":\\\">\\\",\\\"value\\\":\\\"500\\\"}]}";

    /** The setting's conditions: matched bills get the condition's template, the others the "other" row's. */
    @Test
    void conditionsOfTheSetting() {
        String out = HostScript.run(setting("demo_printbill", "{\"complexsetting\":[{\"enable\":true,\"filtertype\":1,\"filtertemplateid\":\"oldtpl1\",\"filtercondition\":\"" + OVER_500
            + "\"},{\"enable\":true,\"filtertype\":2,\"filtertemplateid\":\"listtpl1\"}]}"),
            "open demo_printbill_list", "select 1001 1003", "op printpreview");
        assertTrue(out.contains("\"billIds\":[1001],") && out.contains("\"templateId\":\"oldtpl1\"") && out.contains("\"billIds\":[1003],")
            && out.contains("\"templateId\":\"listtpl1\""), out);
    }

    /** Without an "other" row, bills no condition matches make the operation offer the template picker. */
    @Test
    void unmatchedBillsOpenThePicker() {
        String out = HostScript.run(setting("demo_printbill", "{\"complexsetting\":[{\"enable\":true,\"filtertype\":1,\"filtertemplateid\":\"oldtpl1\",\"filtercondition\":\"" + OVER_500 + "\"}]}"),
            "open demo_printbill_list", "select 1001 1003", "op printpreview");
        assertTrue(out.contains("form shown bos_selecttemplate") && out.contains("批量打印时，存在不满足条件的数据") && out.contains("pkids=[1003]"), out);
    }

    /** The setting's bill-type rows: bill 1003's type prints with the list template, bill 1001 with its type's default. */
    @Test
    void billTypesOfTheSetting() {
        String out = HostScript.run(setting("demo_printbill", "{\"basesetting\":[{\"billtypeid\":\"802\",\"templateid\":\"listtpl1\"}]}"),
            "open demo_printbill_list", "select 1001 1003", "op printpreview");
        assertTrue(out.contains("\"billIds\":[1003],") && out.contains("\"templateId\":\"listtpl1\"") && out.contains("\"billIds\":[1001],")
            && out.contains("\"templateId\":\"oldtpl1\""), out);
    }

    /** Checks before printing: a template no longer managed, a direct print without a printer. */
    @Test
    void checksBeforePrinting() {
        String out = HostScript.run(setting("demo_printbill", "{\"templateid\":\"oldtpl1\"}"), "bill demo_printbill 1003", "op print",
            "sql delete from t_bas_printtplinfo where fprinttplid = 'oldtpl1'", "op printpreview");
        assertTrue(out.contains("没有设置打印机"), out);
        assertTrue(out.contains("当前模板已被删除"), out);
    }

    /** More than 100 bills: a confirm first; agreed, the operation runs again as confirmed. */
    @Test
    void largeSelectionIsConfirmed() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            ids.add(String.valueOf(2001 + i));
        }
        String out = HostScript.run(setting("demo_printbill", "{\"templateid\":\"oldtpl1\"}"),
            "sql insert into t_demo_printbill (fid, fbillno, famount, fbilltype, fbillstatus) select x, concat('PB-', x), 1, 802, 'C' from system_range(2001, 2101)",
            "open demo_printbill_list", "select " + String.join(" ", ids), "op printpreview", "answer yes");
        assertTrue(out.contains("您选择的单据已经超过100张") && out.contains("task") && out.contains("success=true"), out);
    }

    /** Preview without jobs: a dynamic form's data as it is on the page; a report's rows. */
    @Test
    void dynamicFormAndReportPreviews() {
        String out = HostScript.run(setting("demo_printbill", "{\"templateid\":\"oldtpl1\"}"), "open demo_printbill", "set billno PB-NEW",
            "op printpreview", "get ${url}", "close",
            setting("demo_printreport", "{\"templateid\":\"listtpl1\"}"), "open demo_printreport", "op printpreview", "get ${url}");
        assertTrue(out.contains("printdataprovidertype=dynamic") && out.contains("printdataprovidertype=report"), out);
        assertTrue(out.contains("oldPdfUrl=http") && !out.contains("success=false"), out);
        String dynamic = kd.bos.print.core.utils.PdfPages.read(read("demo_printbill_oldtpl.pdf")).texts.get(0);
        assertTrue(dynamic.contains("PB-NEW"), dynamic);
        String report = kd.bos.print.core.utils.PdfPages.read(read("demo_printbill_listtpl.pdf")).texts.get(0);
        assertTrue(report.contains("PB-001") && report.contains("PB-003") && report.contains("1622.50"), report);
    }

    private static byte[] read(String name) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target", "out", name));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
