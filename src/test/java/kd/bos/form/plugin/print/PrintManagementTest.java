package kd.bos.form.plugin.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.ctrl.swing.KDFont;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.MemoryFileService;
import kd.bos.host.HostScript;
import kd.bos.host.ScriptRun;

/**
 * The old templates' management, template export and import, fonts, variable mapping, user printers and the
 * printer-name upgrade (examples/print-old-manage.txt).
 */
class PrintManagementTest {
    private static ScriptRun run;

    @BeforeAll
    static void runScript() throws Exception {
        Files.deleteIfExists(Paths.get("font", "tenant", "DemoSerif16.ttf"));
        run = ScriptRun.run("print-old-manage", "print-templates", "cloud-print", "print-old");
    }

    /** Old templates only; default set and unset with app logs; the link opens the designer. */
    @Test
    void managementListsOldTemplates() {
        String s = run.between("> open bas_manageprinttpl", "> select 5005 5006");
        assertTrue(s.contains("list billlistap 2 rows") && !s.contains("tpl01"), s);
        assertTrue(s.contains("设为默认模板成功") && s.contains("oldtpl1 | 1") && s.contains("撤销默认模板成功"), s);
        assertTrue(s.contains("app log [demo/bas_manageprinttpl") && s.contains("form shown ide_formdesigner {number=demo_printbill_oldtpl"), s);
    }

    /** The zip holds one deploy file per template, with its data. */
    @Test
    void exportZipsDeployFiles() throws Exception {
        StringBuilder names = new StringBuilder();
        String content = "";
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(run.files.get(0)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                names.append(e.getName()).append(' ');
                String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                content = e.getName().contains("oldtpl") ? text : content;
            }
        }
        assertTrue(names.toString().contains("demo_printbill_oldtpl.dym") && names.toString().contains("demo_printbill_listtpl.dym"), names.toString());
        assertTrue(content.contains("<ModelType>PrintModel</ModelType>") && content.contains("<Isv>kingdee</Isv>") && content.contains("dataSources"), content);
    }

    /** Deleted after the confirm, then imported back from the zip and listed again as a list template. */
    @Test
    void deleteThenImport() {
        String s = run.between("> item tbldel", "> open bos_fontmanagement_list");
        assertTrue(s.contains("删除成功") && s.contains("n\n  0"), s);
        assertTrue(s.contains("metadata deployed demo_printbill_listtpl (listtpl1) to app demo") && s.contains("\"SUCCESS\":\"导入成功！\""), s);
        assertTrue(s.contains("listtpl1 | demo_printbill_listtpl | PrintModel") && s.contains("printtplid.number=demo_printbill_listtpl"), s);
        assertTrue(s.contains("isdefault=false | templatetype=list"), s);
    }

    /** A picture in the imported package is stored with its own bytes, nothing more. */
    @Test
    void importedPictureKeepsItsBytes() throws Exception {
        byte[] logo = Files.readAllBytes(Paths.get("examples", "files", "logo.png"));
        Path zip = Paths.get("target", "out", "print-picture.zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("resource/img/print-logo.png"));
            out.write(logo);
        }
        HostScript.run("open bas_manageprinttpl @app=demo", "node app_demo", "item tblimport", "upload attachmentpanelap " + zip,
            "click confirm");
        assertArrayEquals(logo, ((MemoryFileService) FileServiceFactory.getImageFileService()).read("/img/print-logo.png"));
    }

    /** The disclaimer first; the saved font bill's file in the tenant's font folder. */
    @Test
    void fontsNeedTheDisclaimerAndLandInTheFolder() {
        String s = run.between("> open bos_fontmanagement_list", "> open bos_variablemapping");
        assertTrue(s.contains("form shown bos_dutystate") && s.contains("operation new cancelled") && s.contains("operation new (new) run"), s);
        assertTrue(s.contains("value fontname = DejaVu Serif") && s.contains("DemoSerif16.ttf"), s);
        assertTrue(Files.exists(Paths.get("font", "tenant", "DemoSerif16.ttf")));
    }

    /** Opening the list puts a font bill's file in the folder even when the folder holds other fonts already. */
    @Test
    void theListRestoresAMissingFontBesideOthers() throws Exception {
        Path folder = Paths.get("font", "tenant");
        Files.deleteIfExists(folder.resolve("DemoRestored.ttf"));
        assertTrue(Files.list(folder).findAny().isPresent());
        HostScript.run("post /attachment/upload.do file=@/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf",
            "sql insert into t_bas_fontmanagement (fid, fnumber, ftenantid) values (7211, 'font-2', 'tenant')",
            "sql insert into t_bas_attachment (fid, fbilltype, finterid, fattachmentname, ffileid) values (7311, 'bos_fontmanagement', '7211', 'DemoRestored.ttf', '${url}')",
            "open bos_fontmanagement_list", "close");
        assertTrue(Files.exists(folder.resolve("DemoRestored.ttf")));
    }

    /** A font that font/fonts.properties names is read from the tenant's font folder beside that file. */
    @Test
    void aFontNamedInThePropertiesFileLoadsFromTheTenantFolder() throws Exception {
        Path properties = Paths.get("font", "fonts.properties");
        Files.write(properties, "DemoProps=DemoProps.ttf".getBytes(StandardCharsets.ISO_8859_1));
        try {
            Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), Paths.get(KDFont.getFontFilesDir(), "DemoProps.ttf"),
                StandardCopyOption.REPLACE_EXISTING);
            assertNotNull(KDFont.loadFont("DemoProps", Font.PLAIN, 12));
        } finally {
            Files.delete(properties);
        }
    }

    /** Fields from the tree; a list variable needs its separator; a variable once. */
    @Test
    void variableMappingChecks() {
        String s = run.between("> open bos_variablemapping", "> open bos_userprinter");
        assertTrue(s.contains("第2行,字段合并分隔符未选择") && s.contains("第3行,变量已存在"), s);
        assertTrue(s.contains("2 | materials | entryentity.material | entryentity | /") && s.contains("3 | amount | amount | demo_printbill"), s);
    }

    /** A new business entity clears the rows' mapped fields, so none of the old entity is saved. */
    @Test
    void entityChangeClearsTheMappedFields() {
        String s = HostScript.run("open bos_variablemapping", "set number demo_map_changed", "set busibill demo_printbill",
            "set mappinfield[0].variable 9101", "click varfieldtext", "node billno", "click btnok", "set busibill demo_customer", "op save",
            "sql select e.fvarfield, e.fvarfieldname from t_bas_variablemapping_e e join t_bas_variablemapping m on m.fid = e.fid where m.fnumber = 'demo_map_changed'",
            "close");
        assertTrue(s.contains("fvarfield | fvarfieldname\n  null | null\n"), s);
    }

    /** A user of another service, or a user twice, is refused. */
    @Test
    void userPrintersChecks() {
        String s = run.between("> open bos_userprinter", "> sql @sys create table t_bas_cloudprinter (");
        assertTrue(s.contains("用户测试员在服务up-1已存在") && s.contains("saved bos_userprinter") && s.contains("用户李四在服务门店打印服务已存在"), s);
        assertTrue(s.contains("filter [serviceid.id = 8200]"), s);
    }

    /** A new service clears the printer of every row, not only of the current one. */
    @Test
    void serviceChangeClearsEveryRowsPrinter() {
        String s = HostScript.run("open bos_userprinter", "set printservice 8200", "set entryentity[0].printerid 8002",
            "set entryentity[1].printerid 8002", "set printservice 8100", "close");
        assertTrue(s.contains("value entryentity[0].printerid = null") && s.contains("value entryentity[1].printerid = null"), s);
    }

    /** The printers' Chinese names from the language table. */
    @Test
    void upgradeCopiesNames() {
        String s = run.from("> call kd.bos.form.plugin.print.CloudPrinterDataUpgradeService");
        assertTrue(s.contains("success=true") && s.contains("1 | 前台打印机\n  2 | 仓库打印机"), s);
    }
}
