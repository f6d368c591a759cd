/*
 * Drives AttachmentWebApiPlugin.doCustomService through HostScript command lines that seed
 * permission and attachment rows, switch the current user and call the plugin with JSON arguments.
 * One test lists attachments by panel and downloads one through the returned link. Another shows
 * that a userId in the request does not replace the current user's rights. A third covers missing
 * parameters and the batch-sync plugin's answers to an empty list and a missing list.
 */
package kd.bos.service.webapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.url.UrlService;

class AttachmentWebApiPluginTest {
    /**
     * Each call line appends a JSON argument to this prefix.
     */
    private static final String CALL = "call kd.bos.service.webapi.AttachmentWebApiPlugin doCustomService ";

    static {
        System.setProperty("host.resources", "examples");
    }

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @Test
    void listedAttachmentLinksDownloadTheFiles() {
        // The uploaded file's URL fills ${url} in the first attachment row. The second attachment
        // row sits in another panel and only has a dummy file id, so attKeys must leave it out.
        String out = HostScript.run("sql insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '47150e89000000ac')",
            "post /attachment/upload.do file=@examples/files/notes.txt",
            "sql insert into t_bas_attachment (fid, fbilltype, finterid, fattachmentpanel, fattachmentname, fattachmentsize, ffileid) "
                + "values (7001, 'demo_bill', '9001', 'attachmentpanel', 'notes.txt', 38, '${url}')",
            "sql insert into t_bas_attachment (fid, fbilltype, finterid, fattachmentpanel, fattachmentname, fattachmentsize, ffileid) "
                + "values (7002, 'demo_bill', '9001', 'otherpanel', 'other.txt', 1, 'x')",
            CALL + "{\"formNumber\":\"demo_bill\",\"billPkId\":\"9001\",\"attKeys\":[\"attachmentpanel\"]}",
            "get /attachment/download.do?id=7001&type=attachmentpanel");
        // The download URL is built from the domain context URL. The 38 bytes downloaded match
        // both the size stored in the row and the uploaded notes.txt.
        assertTrue(out.contains("\"downloadUrl\":\"" + UrlService.getDomainContextUrl() + "/attachment/download.do?id=7001&type=attachmentpanel\"")
            && out.contains("downloaded 38 bytes to target/out/notes.txt"), out);
        assertTrue(!out.contains("\"fileName\":\"other.txt\""), out);
    }

    @Test
    void anotherUsersIdGivesNoRights() {
        // The permission row belongs to user 100001, but the call runs as 100002 and names 100001
        // in userId. The script then switches back to 100001 so that later state is not left under
        // the other user.
        String out = HostScript.run("sql insert into t_host_userperm (fuserid, fappid, fentity, fpermitem) values (100001, 'demo', 'demo_bill', '47150e89000000ac')",
            "sql insert into t_bas_attachment (fid, fbilltype, finterid, fattachmentpanel, fattachmentname, fattachmentsize, ffileid) "
                + "values (7001, 'demo_bill', '9001', 'attachmentpanel', 'notes.txt', 38, 'x')",
            "user 100002",
            CALL + "{\"formNumber\":\"demo_bill\",\"billPkId\":\"9001\",\"userId\":\"100001\"}", "user 100001");
        // The check uses the current user, not the requested userId, so access is refused and no
        // attachment is listed.
        assertTrue(out.contains("fail 无表单访问权限!") && !out.contains("\"fileName\":\"notes.txt\""), out);
    }

    @Test
    void missingParametersAndRightsFail() {
        // These calls run without any permission row. The first omits formNumber, the second omits
        // billPkId, and the third has both but no rights.
        String out = HostScript.run(CALL + "{\"billPkId\":\"9001\"}", CALL + "{\"formNumber\":\"demo_bill\"}",
            CALL + "{\"formNumber\":\"demo_bill\",\"billPkId\":\"9001\"}",
            "call kd.bos.service.webapi.attachment.BatSyncAttachmentWebApiPlugin doCustomService {\"attachments\":[]}",
            "call kd.bos.service.webapi.attachment.BatSyncAttachmentWebApiPlugin doCustomService {}");
        assertTrue(out.contains("fail 未传入表单编码或实体编码(formNumber/entityNumber)") && out.contains("fail 未传入表单内码(billPkId)")
            && out.contains("fail 无表单访问权限!"), out);
        // An empty attachments list is accepted and a binding request is logged, whereas a missing
        // attachments key fails with that key's name.
        assertTrue(out.contains("returned success \"请求成功\"\n  attachment binding requested") && out.contains("returned fail attachments"), out);
    }
}
