/*
 * Tests ScriptPrintService, which turns a bill into a label script for a pending cloud-print task.
 * Each test reseeds the print templates and the cloud-print data. It calls the service through
 * HostScript and then reads back the scripts the way a print client would. The helper first
 * queries the pending task rows oldest first and then fetches each script from the temp-file cache
 * by the row's config key and cache id. Assertions compare the filled scripts, the task columns,
 * and the messages for an unknown printer or template.
 */
package kd.bos.servicehelper.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class ScriptPrintServiceTest {
    private static final String SERVICE = "call kd.bos.servicehelper.print.ScriptPrintService ";

    @BeforeEach
    void reset() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("cloud-print");
    }

    /** The scripts of the pending tasks, oldest first, as the print client reads them from the cache. */
    private static List<String> scripts() {
        // Status '1' selects the pending tasks; ordering by fid gives them in the order they were
        // created.
        List<String[]> keys = DB.query(DBRoute.basedata, "select fconfigkey, fcacheid from t_bas_printtask where fprintstatus = '1' order by fid",
            rs -> {
                List<String[]> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(new String[] {rs.getString(1), rs.getString(2)});
                }
                return rows;
            });
        List<String> scripts = new ArrayList<>();
        for (String[] key : keys) {
            // The common temp-file cache is cast to its downloadable form, which provides get by
            // config key and cache id.
            try (InputStream in = ((TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache()).get(key[0], key[1])
                .getInputStream()) {
                scripts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any read failure is rethrown unchecked, so it fails the test instead of dropping
                // a script.
                throw new IllegalStateException(e);
            }
        }
        return scripts;
    }

    @Test
    void aMappedBillFillsTheScriptOfAPendingTaskForTheCloudPrinter() {
        // One job for bill 1001 with template 9001 and printer 8001. The second query shows the
        // task's print type, printer, service and printer ids, and whether the file path matches
        // the expected .zpl location.
        String out = HostScript.run(SERVICE + "createScriptPrintJob demo_printbill 1001 9001 8001 , true",
            "sql select fprinttype, fprinteraddress, fserviceid, fbsdprinter, ffilepath like '/public/printtempfiles/acct/Files/%.zpl' from t_bas_printtask");
        assertTrue(out.contains("returned true") && out.contains("  zpl | ZDesigner GK888t | 8100 | 8001 | true"), out);
        // With this call, the values of all entry rows are joined into one script. Materials end
        // with "/" and quantities end with ",", and one trailing separator is left after each
        // list.
        assertEquals("^XA^FO40,30^FDNo. PB-001^FS^FO40,80^FDAmount 1234.5^FS^FO40,130^FD螺丝/螺母/^FS^FO40,180^FD100,200,^FS^XZ", scripts().get(0));
    }

    @Test
    void entryRowsSplitIntoLabelsTheUsersPrinterStandsInAndValuesMayBeGivenDirectly() {
        // An empty printer argument makes the service use the user's registered printer. This call
        // yields one script per entry row, which is why two scripts come first below.
        String out = HostScript.run(SERVICE + "createScriptPrintJob demo_printbill 1001 9001 \"\" ; false true",
            SERVICE + "createEasyScriptPrintJob demo_printbill 9001 8001 {\"billno\":\"X-9\",\"qtys\":\"1\"}",
            SERVICE + "createScriptPrintJob demo_printbill 1002 9001 8001 ; false",
            SERVICE + "createScriptPrintJob demo_printbill 1001 9001 8999 , false", SERVICE + "createScriptPrintJob demo_printbill 1001 9999 8001 , false");
        List<String> scripts = scripts();
        // There are two scripts from the split job, one from the direct-value job and one for bill
        // 1002. The calls with printer 8999 and template 9999 create no task.
        assertEquals(4, scripts.size(), out);
        assertTrue(scripts.get(0).contains("^FD螺丝^FS^FO40,180^FD100^FS") && scripts.get(1).contains("^FD螺母^FS^FO40,180^FD200^FS"), scripts.toString());
        // Only the given values are filled in, so a placeholder without a value, such as
        // ${amount}, stays in the script as written.
        assertTrue(scripts.get(2).contains("No. X-9") && scripts.get(2).contains("Amount ${amount}"), scripts.get(2));
        // Bill 1002 has no entry rows in its data, so the material field prints empty.
        assertTrue(scripts.get(3).contains("No. PB-002") && scripts.get(3).contains("^FO40,130^FD^FS"), scripts.get(3));
        // Printer 8999 gives the "no cloud printer available" message and template 9999 gives
        // "script template does not exist".
        assertTrue(out.contains("没有可用的云打印机，请指定打印机或注册用户打印机。") && out.contains("脚本模板不存在。"), out);
    }
}
