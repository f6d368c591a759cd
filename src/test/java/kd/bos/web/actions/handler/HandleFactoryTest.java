/*
 * Checks that an attachId, Base64 of id@entity with an optional @field, selects a log row and
 * serves the file it names, and that only the row's creator can reach it. Setup uploads notes.txt
 * and report.pdf, then writes export log 5001 pointing at notes.txt. It also writes import log
 * 5002, whose errFile is report.pdf and srcFile is notes.txt; both rows have creator 100001.
 */
package kd.bos.web.actions.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class HandleFactoryTest {

    private static String id(String text) {
        // Base64 of the UTF-8 bytes: for example, id("5001") gives NTAwMQ==.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @BeforeEach
    void reset() {
        HostScript.reset();
        // In the import row, doubled single quotes are SQL escapes, so the stored JSON holds
        // single quotes around each link.
        HostScript.run("post /attachment/upload.do file=@examples/files/notes.txt", "call kd.bos.host.WebHost remember notes ${url}",
            "post /attachment/upload.do file=@examples/files/report.pdf",
            "sql @log insert into t_log_export (fid, fcreator, fdownloadurl) values (5001, 100001, 'x/download.do?path=${notes}')",
            "sql @log insert into t_bos_importlog (fid, fcreator, fdata) values (5002, 100001, "
                + "'{\"info\":{\"k\":\"{errFile:''x/download.do?path=${url}'',srcFile:''${notes}''}\"}}')");
    }

    @Test
    void base64IdsPickTheLogAndItsFile() {
        // Without a field, the import log serves its errFile (report.pdf, 69 bytes); @srcFile
        // selects notes.txt instead.
        String out = HostScript.run("get /attachment/download.do?attachId=" + id("5001@bos_exportlog"),
            "get /attachment/download.do?attachId=" + id("5002@bos_importlog"),
            "get /attachment/download.do?attachId=" + id("5002@bos_importlog@srcFile"));
        assertTrue(out.matches("(?s).*downloaded 38 bytes to target/out/notes.txt.*downloaded 69 bytes to target/out/report.pdf"
            + ".*downloaded 38 bytes to target/out/notes.txt.*"), out);
    }

    @Test
    void onlyTheLogsCreatorGetsItsFileAndMalformedIdsAreRefused() {
        // 200002 is not the creator, so both preview and remove get 无访问权限!: two bodies, hence
        // three pieces. The id 5001 without an entity finds no path.
        String out = HostScript.run("user 200002", "get /attachment/preview.do?attachId=" + id("5001@bos_exportlog"),
            "post /attachment/remove.do attachId=" + id("5002@bos_importlog"), "user 100001",
            "get /attachment/preview.do?attachId=" + id("5001"));
        assertTrue(out.split("body 无访问权限!", -1).length == 3 && out.contains("path为空,不存在"), out);
        // a refused id is not undone by a path beside it
        out = HostScript.run("user 200002", "get /attachment/download.do?attachId=" + id("5001@bos_exportlog"),
            "get /attachment/download.do?attachId=" + id("5001@bos_exportlog") + "&path=${notes|url}", "user 100001");
        // The split with limit -1 counts exactly two refusal bodies, one per download.
        assertTrue(out.split("body \\{\"description\":\"无访问权限!\",\"status\":\"error\"}", -1).length == 3 && !out.contains("downloaded"), out);
    }
}
