/*
 * Runs one host script that uploads a file and logs an export row pointing at its download URL. A
 * second user then previews the attachment, and the first user removes and previews paths that
 * contain "..".
 */
package kd.bos.attachment.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;

class AttachExceptionHandlerTest {

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @Test
    void noPermissionGivesTheMessageAndAnIllegalPathGives400() {
        String out = HostScript.run("post /attachment/upload.do file=@examples/files/notes.txt",
            "sql @log insert into t_log_export (fid, fcreator, fdownloadurl) values (5001, 100001, 'x/download.do?path=${url}')",
            "user 200002", "get /attachment/preview.do?attachId=NTAwMUBib3NfZXhwb3J0bG9n", "user 100001",
            "post /attachment/remove.do path=/a/../b.txt", "get /attachment/preview.do?path=/a/..%5Cb.txt");
        // The user without access gets the no-permission message as a JSON body with status 200,
        // not as an error status.
        assertTrue(out.contains("status 200 application/json;charset=utf-8\n  body 无访问权限!"), out);
        // With limit -1, splitting gives three parts exactly when "status 400 " appears twice,
        // once for each ".." path request.
        assertTrue(out.split("status 400 ", -1).length == 3, out);
    }
}
