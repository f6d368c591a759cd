/*
 * Tests that PermissionParam.genAttacId gives an id under which the file of an export-log row can
 * be downloaded.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class PermissionParamTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @Test
    void issuedAttachIdDownloadsTheExportLogsFile() {
        // The export-log row is written to the log database, and its download URL holds the
        // uploaded file's URL. The id returned by genAttacId then fills the attachId of the
        // download.
        String out = HostScript.run("post /attachment/upload.do file=@examples/files/notes.txt",
            "sql @log insert into t_log_export (fid, fcreator, fdownloadurl) values (5001, 100001, 'x/download.do?path=${url}')",
            "call kd.bos.svc.util.PermissionParam genAttacId demo demo_bill bos_exportlog 5001 errFile",
            "get /attachment/download.do?attachId=${returned}");
        // The id must be 32 lowercase hex characters, and the download must yield the 38 bytes of
        // notes.txt.
        assertTrue(out.matches("(?s).*returned [0-9a-f]{32}\n.*downloaded 38 bytes to target/out/notes.txt.*"), out);
    }
}
