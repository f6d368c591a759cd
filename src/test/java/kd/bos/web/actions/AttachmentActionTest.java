/*
 * Drives the attachment web actions end to end through HostScript scripts. Each test runs a
 * sequence of requests, SQL inserts, user switches and system-property steps, then checks the
 * transcript text that the run returns. The host is pointed at the examples folder when the class
 * loads. Host state is reset before each test, and the switches a test may turn on are cleared
 * after it, so one test's settings don't reach the next. Files are uploaded from examples/files,
 * and the zip test reads a downloaded file back from disk.
 */
package kd.bos.web.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class AttachmentActionTest {
    /**
     * Upload request for form demo_bill of app demo. A test appends the file name, so UPLOAD +
     * "notes.txt" posts examples/files/notes.txt.
     */
    private static final String UPLOAD = "post /attachment/upload.do fId=demo_bill appId=demo file=@examples/files/";

    static {
        // Set in a static block so it is in place before any test runs. switchesOff never clears
        // it, so it stays set for the whole class.
        System.setProperty("host.resources", "examples");
    }

    @BeforeEach
    void reset() {
        // Starts each test from fresh host state, so uploads, rows and ${...} values from an
        // earlier test don't carry over.
        HostScript.reset();
    }

    @AfterEach
    void switchesOff() {
        // Only these five properties are cleared. Every setProperty step in this class uses one of
        // them; a new test that sets any other property leaves it set for later tests.
        for (String p : new String[] {"attachment.encryptPath", "attachment.checkFilePermission", "tempfile.checkPermission",
            "fileserver.maxsize", "attachment.mobile.hosts"}) {
            System.clearProperty(p);
        }
    }

    @Test
    void uploadedAttachmentsComeBackByPathAndTogetherAsAZip() throws Exception {
        // Remembering the first url as notes keeps notes.txt reachable after the report.pdf upload
        // gives a new ${url}. downloadAll.do then gets both download links in its url array and
        // answers with a single zip.
        String out = HostScript.run(UPLOAD + "notes.txt", "call kd.bos.host.WebHost remember notes ${url}",
            UPLOAD + "report.pdf", "get /attachment/download.do?path=${notes|url}",
            "post /attachment/downloadAll.do params={\"url\":[\"x/attachment/download.do?path=${notes}\",\"x/attachment/download.do?path=${url}\"]}");
        // 38 bytes is the size of examples/files/notes.txt; the other tests rely on the same
        // number.
        assertTrue(out.contains("downloaded 38 bytes to target/out/notes.txt"), out);
        List<String> names = new ArrayList<>();
        // Takes the zip path from the first "downloaded N bytes to X.zip" line. If nothing
        // matches, replaceFirst returns the whole transcript unchanged, and reading that as a path
        // fails the test.
        String zip = out.replaceFirst("(?s).*downloaded \\d+ bytes to (\\S+\\.zip).*", "$1");
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(zip))))) {
            // Entries are read in archive order, so the assertion below also checks that notes.txt
            // comes before report.pdf, which is the order of the url array.
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        assertEquals(List.of("notes.txt", "report.pdf"), names);
    }

    @Test
    void tempFileLinkServesItsBytesOnlyToUsersWithRightsOnTheBill() {
        // The row gives user 100001 a rights item on demo_bill of app demo; user 200002 has none.
        // The first get runs before tempfile.checkPermission is switched on, so it serves the
        // bytes without any check.
        String out = HostScript.run("sql insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '47150e89000000ac')",
            "post /attachment/upload.do?tempstorage=true fId=demo_bill appId=demo file=@examples/files/notes.txt",
            "get ${url}", "call java.lang.System setProperty tempfile.checkPermission true", "user 200002", "get ${url}",
            "user 100001", "get ${url}");
        // (?s) lets .* cross line breaks, and the pattern fixes the order: link, 38 bytes, then
        // 403 with 无访问权限! for 200002, then 38 bytes again for 100001.
        assertTrue(out.matches("(?s).*tempfile/download.do\\?configKey=.*downloaded 38 bytes.*status 403.*无访问权限!.*downloaded 38 bytes.*"), out);
    }

    @Test
    void previewPassesAPdfWithTheWatermarkAndDropsASpreadsheetPreview() {
        // Row 1 gives demo_bill its own text watermark. Row 2 gives cloud c9 a picture watermark
        // whose picture is the logo just uploaded through the image action. The meta rows put form
        // demo_other in app demo, and app demo in cloud c9.
        String out = HostScript.run(
            "sql insert into t_bas_watermark (fid, ftype, ftexttype, ftext, flevel, fobjectid) values (1, '1', '1', 'secret', 'object', 'demo_bill')",
            "post /image/uploadImage.do file=@examples/files/logo.png",
            "sql insert into t_bas_watermark (fid, ftype, ftexttype, ftext, fpicture, flevel, fobjectid) values (2, '3', '1', 'cloud', '/image/downloadImage.do?path=${url}', 'cloud', 'c9')",
            "sql @meta insert into t_meta_bizapp (fid, fnumber, fname, fbizcloud) values ('a9', 'demo', 'demo', 'c9')",
            "sql @meta insert into t_meta_entityobject (fid, fnumber, fname, fbizappid) values ('e9', 'demo_other', 'other', 'a9')",
            UPLOAD + "report.pdf", "get /attachment/preview.do?path=${url|url}&fId=demo_bill",
            "get /attachment/preview.do?path=${url|url}&fId=demo_other", UPLOAD + "sheet.xlsx",
            "get /attachment/preview.do?path=${url|url}", "post /attachment/removeExcelPreview.do id=${id}",
            "post /attachment/removeExcelPreview.do");
        assertTrue(out.contains("status 200 application/pdf") && out.contains("watermark type 1 \"secret\" on report.pdf"), out);
        // a form without a watermark of its own takes its app's, else its cloud's: mixed, its picture read from the web layer
        assertTrue(out.contains("watermark type 3 picture on report.pdf"), out);
        // "removed" answers the call that carries the spreadsheet preview's id. The last call has
        // no id and gets the null-parameter message.
        assertTrue(out.contains("removed\n") && out.contains("the param(id) can not be null!"), out);
    }

    @Test
    void removedAttachmentIsGoneAndAFailedRemoveSaysWhy() {
        // A download after remove gives 附件不存在！. The attachId x-y fails Base64 decoding because '-'
        // (hex 2d) is outside the basic alphabet. A path that climbs out with .. is refused as
        // ILLEGAL_PATH.
        String out = HostScript.run(UPLOAD + "notes.txt", "post /attachment/remove.do path=${url}",
            "get /attachment/download.do?path=${url|url}", "post /attachment/remove.do attachId=x-y",
            "get /attachment/download.do?path=/tenant/../../etc/passwd");
        assertTrue(out.contains("附件不存在！") && out.contains("Illegal base64 character 2d") && out.contains("error ILLEGAL_PATH"), out);
    }

    @Test
    void savedParametersForbidTypesByContentAndLimitRequestsAndSize() {
        // Forbids exe, allows 2 uploads and 1 download per minute, then saves. tool.txt is refused
        // as exe despite its .txt name. Three uploads meet a limit of two, and two downloads meet
        // a limit of one, so both limit messages must appear.
        String out = HostScript.run("open bos_attachment_serverparam", "click forbidfiletype", "set entryentity[0].textfield exe",
            "click btn_ok", "click uploadlimit", "set minutelimit 2", "click btnok", "click downloadlimit", "set minutelimit 1",
            "click btnok", "op save", UPLOAD + "tool.txt", UPLOAD + "notes.txt", UPLOAD + "notes.txt",
            "get /attachment/download.do?path=${url|url}", "get /attachment/download.do?path=${url|url}");
        assertTrue(out.contains("不允许上传该文件类型：exe。") && out.contains("上传过于频繁且次数超过限制")
            && out.contains("下载过于频繁且次数超过限制"), out);
        // With fileserver.maxsize 30, report.pdf (69 bytes) fails the size check, and the message
        // carries both numbers.
        out = HostScript.run("call java.lang.System setProperty fileserver.maxsize 30",
            "post /attachment/upload.do?tempstorage=true file=@examples/files/report.pdf");
        assertTrue(out.contains("附件大小(69)超过最大值(30)限制"), out);
    }

    @Test
    void encryptedPathsAreMappedIdsUntilSwitchedOff() {
        // With encryptPath on, the upload answers a 32-hex-digit id instead of a path, and that id
        // still downloads the 38 bytes. After switching it off, the url is a
        // /tenant/acct/attachments/ path again.
        String out = HostScript.run("call java.lang.System setProperty attachment.encryptPath true", UPLOAD + "notes.txt",
            "get /attachment/download.do?path=${url}", "call java.lang.System setProperty attachment.encryptPath false",
            UPLOAD + "notes.txt");
        assertTrue(out.matches("(?s).*\"url\":\"[0-9a-f]{32}\".*downloaded 38 bytes.*\"url\":\"/tenant/acct/attachments/.*"), out);
    }

    @Test
    void uploadAndDownloadNeedTheRightsOnTheBillWhenChecked() {
        // The rights row is for 100001 only. With checkFilePermission on, the first upload, before
        // any user step, succeeds. As 200002, the upload with fId is refused with the form-rights
        // message and the download is refused with 无访问权限!.
        String out = HostScript.run("sql insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '4715a0df000000ac')",
            "call java.lang.System setProperty attachment.checkFilePermission true", UPLOAD + "notes.txt", "user 200002",
            UPLOAD + "notes.txt", "post /attachment/upload.do file=@examples/files/notes.txt",
            "get /attachment/download.do?path=${url|url}&fId=demo_bill&appId=demo", "user 100001");
        assertTrue(out.contains("\"status\":\"success\"") && out.contains("您没有“演示单据”的“修改”操作的功能权限。")
            && out.contains("无访问权限!"), out);
        // The refusal body must come directly before the "> user 100001" step, which ties it to
        // the download; nothing may have been downloaded.
        assertTrue(out.contains("body {\"description\":\"无访问权限!\",\"status\":\"error\"}\n> user 100001") && !out.contains("downloaded"), out);
    }

    @Test
    void mobileUploadFetchesOnlyFromTheAllowedHosts() throws Exception {
        AtomicInteger accepted = new AtomicInteger();
        // Port 0 lets the system pick a free port; the server listens only on 127.0.0.1.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Counts each connection and closes it at once. accept throws once the try block
            // closes the server socket, and the thread then returns.
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        accepted.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // A daemon thread, so one still blocked in accept can't keep the JVM running.
            t.setDaemon(true);
            t.start();
            String upload = "post /attachment/upload.do?tempstorage=true&type=mobile files=[{\"downloadUrl\":\"http://127.0.0.1:"
                + server.getLocalPort() + "/notes.txt\",\"fileName\":\"notes.txt\"}]";
            String out = HostScript.run("call java.lang.System setProperty attachment.mobile.hosts files.demo", upload);
            assertTrue(out.contains("文件上传失败，请查日志分析。"), out);
            assertEquals(0, accepted.get(), out);
            out = HostScript.run("call java.lang.System setProperty attachment.mobile.hosts files.demo,127.0.0.1", upload);
            assertEquals(1, accepted.get(), out);
        }
    }

    @Test
    void nameWithoutExtensionGetsOneErrorAndIsNotStored() {
        String out = HostScript.run("post /attachment/upload.do file=@examples/files/README",
            "post /attachment/upload.do?tempstorage=true file=@examples/files/README");
        // A split with limit -1 keeps a trailing empty piece, so pieces minus one counts the error
        // bodies exactly: one for the plain upload and one for the temp-storage upload, two in
        // all.
        assertEquals(2, out.split("body \\{\"description\":\"README文件无后缀名，不支持上传。\",\"status\":\"error\"}\n", -1).length - 1, out);
        assertTrue(!out.contains("file stored"), out);
    }
}
