package kd.bos.form.plugin.impt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.plugin.ImportScript;

class ImportDataTaskTest {

    /** A custom plug-in sends the import through ImportConfig and ImportDataTask; its options apply. */
    @Test
    void importsThroughTheCustomPlugin() {
        String out = ImportScript.run(ImportScript.filled("A5=DB-001;B5=华东客户;D5=8.8;F5=M-05;A6=DB-201;B6=华南客户;F6=M-61",
            ImportScript.dialog("Type=new ImportPlugin=kd.bos.form.plugin.impt.DemoImportPlugin"), "click progressbarap",
            "sql select b.fid, b.fbillno, b.frate, e.fmaterial from t_demo_bill b join t_demo_bill_entry e on e.fid = b.fid "
                + "where b.fbillno in ('DB-001', 'DB-201') order by b.fbillno, e.fseq"));
        assertTrue(out.contains("operation save on demo_bill saved [101]"), out);
        assertTrue(out.contains("101 | DB-001 | 8.8000000000 | M-01\n  101 | DB-001 | 8.8000000000 | M-02\n  101 | DB-001 | 8.8000000000 | M-05\n"), out);
        assertTrue(out.contains("| DB-201 | ") && out.contains(" | M-61\n"), out);
        assertTrue(out.contains("label successall = 2"), out);
    }

    /** An entry row with a bad value above the first bill is logged; the valid bill below it is still saved. */
    @Test
    void aBadRowAboveTheFirstBillLeavesThatBillValid() {
        String out = ImportScript.run(ImportScript.filled("F5=M-71;G5=x;A6=DB-301;B6=华东客户;F6=M-72",
            ImportScript.dialog("Type=new ImportPlugin=kd.bos.form.plugin.impt.DemoImportPlugin"), "click progressbarap",
            "sql select count(*) as n from t_demo_bill where fbillno = 'DB-301'"));
        assertTrue(out.contains("n\n  1\n"), out);
    }

    /** A suspend through the custom plug-in stops its own import only: another user's import of the form saves its bills. */
    @Test
    void suspendStopsOnlyItsOwnImport() {
        String dialog = ImportScript.dialog("Type=new ImportPlugin=kd.bos.form.plugin.impt.DemoImportPlugin");
        String out = ImportScript.run(ImportScript.filled("A5=DB-401;B5=华东客户;F5=M-81", dialog, "click btnsuspend", "user 100002",
            dialog, "click progressbarap", "sql select count(*) as n from t_demo_bill where fbillno = 'DB-401'",
            "sql @log select fimportstatus from t_bos_importlog order by fid", "user 100001"));
        assertTrue(out.contains("n\n  1\n"), out);
        assertTrue(out.contains("fimportstatus\n  2\n  1\n"), out);
    }
}
