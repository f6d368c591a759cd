/*
 * Drives the print template management list through HostScript, on a host reset and seeded with
 * print templates before each test. Tests walk the tree and list, create a template through the
 * guide, copy, delete, and set and clear defaults. One test exports templates to a zip and imports
 * it into a reset database; the last imports a zip it writes itself. Results are read from
 * launcher output and SQL queries on the meta, info and resource tables.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class ManagePrintTplListPluginTest {
    /**
     * Each test opens this list first. Later run calls in the same test act on whatever form is
     * still open.
     */
    private static final String OPEN = "open bos_manageprinttpl";

    @BeforeEach
    void reset() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
    }

    @Test
    void theListShowsNewStyleTemplatesByTreeNodeAndMigratesAnOldListing() {
        // The SQL runs before link 5004, yet already finds old01 as type A under
        // demo_printbill_old. Linking that row then opens the form designer.
        String out = HostScript.run(OPEN, "sql select fnumber, ftype, fformid from t_svc_printmeta where fid = 'old01'", "link 5004");
        assertTrue(out.contains("tree treeview nodes added under root(全部): 3") && out.contains("list billlistap 4 rows"), out);
        assertTrue(out.contains("row #4 5004 | printtplid=演示单旧模板") && out.contains("  demo_printbill_old | A | demo_printbill"), out);
        assertTrue(out.contains("form shown ide_formdesigner {number=demo_printbill_old"), out);
        // After 5003 is set to type A, the cloud node lists 3 rows and the demo_customer node
        // lists none.
        out = HostScript.run("close", "sql update t_bas_printtplinfo set ftype = 'A' where fid = 5003", "node cloud_democloud",
            "node demo_customer");
        assertTrue(out.contains("tree treeview children of cloud_democloud(演示云): [app_demo(演示应用)]") && out.contains("list billlistap 3 rows"), out);
        assertTrue(out.contains("list billlistap 0 rows"), out);
    }

    @Test
    void aNewTemplateFromTheGuideIsListedAndOpensInTheDesigner() {
        // The first confirm has no name, so the guide answers with a tip and stays open for the
        // next run.
        String out = HostScript.run(OPEN, "node demo_printbill", "item tblnew", "set number demo_tpl03", "click btnok");
        assertTrue(out.contains("form shown bos_newtpl_guide {currentNodeId=demo_printbill}")
            && out.contains("notification[tip] 请填写编码、名称并选择单据。"), out);
        // Both m.ftype and i.ftype come back B, and the new template's paper is A4.
        out = HostScript.run("set name 新模板", "click btnok",
            "sql select m.fnumber, m.ftype, i.fbillformid, i.ftype, m.fdata like '%\"paperType\":\"A4\"%' as a4 from t_svc_printmeta m join t_bas_printtplinfo i on i.fprinttplid = m.fid where m.fnumber = 'demo_tpl03'");
        assertTrue(out.contains("printtplid=新模板") && out.contains("form shown ide_printdesigner {tplType=PrintTpl"), out);
        assertTrue(out.contains("  demo_tpl03 | B | demo_printbill | B | true"), out);
        // Reusing the number demo_tpl03 draws the code-exists tip.
        out = HostScript.run("close", "item tblnew", "set number demo_tpl03", "set name 重复", "set billform demo_printbill", "click btnok");
        assertTrue(out.contains("notification[tip] 编码已存在，请重新输入。"), out);
    }

    @Test
    void aCopyGetsTheNumberWithCopyAndTheSourcesPages() {
        // The copy's number is the source's plus _copy, and it keeps tpl02 as fstplid along with
        // its pages. The oritpl lookup runs on bos_print_meta with an empty filter.
        String out = HostScript.run(OPEN, "select 5002", "item tblcopy", "f7 oritpl", "set name 副本", "click btnok",
            "sql select fstplid, fdata like '%\"logo\"%' as pages from t_svc_printmeta where fnumber = 'demo_tpl02_copy'");
        assertTrue(out.contains("value number = demo_tpl02_copy") && out.contains("  tpl02 | true"), out);
        assertTrue(out.contains("lookup oritpl on bos_print_meta filter []"), out);
        // Row 5004 is the historical template, which copy turns down with a tip.
        out = HostScript.run("close", "select 5004", "item tblcopy");
        assertTrue(out.contains("notification[tip] 历史模板不支持复制，请点击新增创建新模板。"), out);
    }

    @Test
    void deleteRefusesPresetTemplatesAndRemovesOthersWithTheirResources() {
        // 5003 is preset, so delete throws a KDBizException.
        String out = HostScript.run(OPEN, "select 5003", "item tbldel", "answer yes");
        assertTrue(out.contains("KDBizException: 系统预制模版不允许删除：预置模板"), out);
        // Inserts a resource row for tpl02 so its removal can be seen. Deleting 5002 with 5004
        // also drops old01's form metadata row and its metadata cache entry.
        out = HostScript.run("sql insert into t_svc_printresource (fid, filename, fprinttplid) values (1, 'logo.png', 'tpl02')",
            "select 5002 5004", "item tbldel", "answer yes",
            "sql select count(*) as n from t_svc_printmeta where fid in ('tpl02', 'old01')",
            "sql select count(*) as n from t_svc_printresource where fprinttplid = 'tpl02'",
            "sql @meta select count(*) as n from t_meta_formdesign_L where fid = 'old01'");
        assertTrue(out.contains("notification[success] 删除成功。") && out.contains("list billlistap 2 rows"), out);
        assertTrue(out.contains("rows deleted bos_formmeta 1") && out.contains("metadata cache dropped demo_printbill_old"), out);
        // Every count must read 0, so neither 1 nor 2 may appear under n.
        assertFalse(out.contains("  n\n  1") || out.contains("  n\n  2"), out);
    }

    @Test
    void oneDefaultTemplatePerFormAndOnlyAnEnabledOneChanges() {
        // Setting the default twice gives success and then the already-default notice, with 5002
        // left at 0.
        String out = HostScript.run(OPEN, "select 5001", "item tblsetdefault", "item tblsetdefault",
            "sql select fid, fisdefault from t_bas_printtplinfo where fid in (5001, 5002) order by fid");
        assertTrue(out.contains("设为默认模板成功。") && out.contains("已经为默认模板状态。") && out.contains("  5001 | 1\n  5002 | 0\n"), out);
        // Clearing the default twice gives success and then the already-non-default notice.
        // Set-default with two rows selected asks for one row. Once 5002 is disabled, clearing its
        // default is refused, and both end at 0.
        out = HostScript.run("item tblsetundefault", "item tblsetundefault", "select 5001 5002", "item tblsetdefault",
            "sql update t_bas_printtplinfo set fenable = '0' where fid = 5002", "select 5002", "item tblsetundefault",
            "sql select fid, fisdefault from t_bas_printtplinfo where fid in (5001, 5002) order by fid");
        assertTrue(out.contains("撤销默认模板成功。") && out.contains("已经为非默认模板状态。") && out.contains("请选中一行。"), out);
        assertTrue(out.contains("notification[error] 当前模板为禁用状态,无法撤销默认模板。") && out.contains("  5001 | 0\n  5002 | 0\n"), out);
    }

    @Test
    void exportedTemplatesComeBackInAnEmptyDatabaseWithTheirImages() {
        // Uploads logo.png and saves it as a tpl02 resource. Export is tried with no app node,
        // then with old 5004 selected, and finally succeeds for 5001 and 5002 into
        // prt_metedata.zip.
        String out = HostScript.run("post /image/uploadImage.do file=@examples/files/logo.png",
            "call kd.bos.print.business.service.BosPrintBusinessServiceImpl saveFile {\"printtplid\":\"tpl02\",\"fileName\":\"logo.png\",\"url\":\"${url}\"}",
            OPEN, "item tblexport", "node app_demo", "select 5002 5004", "item tblexport", "select 5001 5002", "item tblexport",
            "get ${openedUrl}");
        assertTrue(out.contains("请先选择应用节点。") && out.contains("请勿勾选旧模板，旧模板不支持导出。"), out);
        assertTrue(out.contains("downloaded") && out.contains("target/out/prt_metedata.zip"), out);
        // Reset here has no Seed.load, so the only row present is the app inserted next.
        HostScript.reset();
        out = HostScript.run("sql @meta insert into t_meta_bizapp (fid, fnumber, fname) values ('demo', 'demo', '演示应用')",
            OPEN, "item tblimport", "upload attachmentpanelap target/out/prt_metedata.zip", "click confirm");
        // With no demo_printbill entity, none of the 2 templates import, and the message quotes
        // demo_tpl01's cause.
        assertTrue(out.contains("导入完成，共2个模板，导入成功0个。失败原因：\n“demo_tpl01”导入失败:打印模板绑定的主实体不存在，请检查。"), out);
        // Once the entity exists under app demo, both import with their names. tpl02's logo is
        // uploaded again under the tenant path.
        out = HostScript.run("close",
            "sql @meta insert into t_meta_entityobject (fid, fnumber, fbizappid) values ('demo_printbill', 'demo_printbill', 'demo')",
            "item tblimport", "upload attachmentpanelap target/out/prt_metedata.zip", "click confirm",
            "sql select m.fnumber, l.fname from t_svc_printmeta m join t_svc_printmeta_L l on l.fid = m.fid order by m.fnumber",
            "sql select fprinttplid, furl like '/printtpl/tenant/100001/%' as reuploaded from t_svc_printresource");
        assertTrue(out.contains("message 导入完成，共2个模板，导入成功2个。") && out.contains("form closed bos_import_printtpl"), out);
        assertTrue(out.contains("  demo_tpl01 | 演示单模板\n  demo_tpl02 | 演示单简版\n") && out.contains("  tpl02 | true"), out);
        assertFalse(out.contains("exception"), out);
    }
    /** A template whose resource rows fail is not kept without them. */
    @Test
    void aTemplateWhoseResourcesFailIsNotSavedWithoutThem() throws Exception {
        // A hand-built zip holding one template with an empty id plus one resource entry.
        Path zip = Paths.get("target", "out", "template-without-id.zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("prt_metedata/demo_noid.xml"));
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<printtpl><data>{\"id\":\"\",\"key\":\"demo_noid\","
                + "\"type\":\"PrintTpl\",\"name\":{\"zh_CN\":\"无标识\"},\"entityId\":\"demo_printbill\",\"formId\":\"demo_printbill\",\"bizappId\":\"demo\","
                + "\"stplId\":\" \",\"paper\":{\"id\":\"\",\"key\":\"demo_noid\",\"type\":\"Paper\",\"name\":{\"zh_CN\":\"无标识\"},\"paperType\":\"A4\","
                + "\"width\":210,\"height\":297,\"paperDirection\":\"vertical\"},\"pages\":[[]]}</data>"
                + "<resource><data>AA==</data><filename>a.png</filename><filetype>png</filetype><type>0</type><url>/a.png</url></resource>"
                + "</printtpl>").getBytes(StandardCharsets.UTF_8));
        }
        String out = HostScript.run(OPEN, "item tblimport", "upload attachmentpanelap " + zip, "click confirm",
            "sql select count(*) as n from t_svc_printmeta where fnumber = 'demo_noid'");
        // Import reports the empty-id failure, and the count of 0 shows no demo_noid row was kept.
        assertTrue(out.contains("“demo_noid”导入失败:模板id不能为空") && out.contains("n\n  0\n"), out);
    }
}
