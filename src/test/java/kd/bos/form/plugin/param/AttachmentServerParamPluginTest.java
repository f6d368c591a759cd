/*
 * Drives the attachment server parameter form by script through HostScript. A click on a field
 * opens its sub-form, set commands fill it, a confirm button returns its values, and save stores
 * them. The test then reads the stored values back through SystemParamService. HostScript.reset
 * runs before each test.
 */
package kd.bos.form.plugin.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.SystemParamService;

class AttachmentServerParamPluginTest {
    /**
     * The same service seeds stored parameters before a form opens and reads them back after a
     * save.
     */
    private final SystemParamService params = new SystemParamService();

    @BeforeEach
    void reset() {
        HostScript.reset();
    }

    @Test
    void subFormsReturnTheirValuesAndSaveStoresThemAsPublicParameters() {
        // Each click opens a sub-form, which is confirmed with btn_ok or btnok before the next one
        // opens. The final "op save" stores all the returned values.
        String out = HostScript.run("open bos_attachment_serverparam",
            "click forbidfiletype", "set entryentity[0].textfield exe", "set entryentity[1].textfield bat", "click btn_ok",
            "click uploadlimit", "set secondlimit 5", "set daylimit 100", "click btnok",
            "click downloadlimit", "set minutelimit 30", "click btnok",
            "click managerservice", "set appid bos", "click btnok",
            "op save");
        assertTrue(out.contains("value forbidfiletype = exe,bat"), out);
        // The script never sets maxuploadsize, yet 100 is stored once save has run.
        assertEquals(100, params.loadPublicParameterFromCache("maxuploadsize"));
        assertEquals("exe,bat", params.loadPublicParameterFromCache("forbidfiletype"));
        assertEquals("每秒钟限制上传5次，每天限制上传100次", params.loadPublicParameterFromCache("uploadlimit"));
        // Limits that were left empty are stored as empty strings in the JSON beside the summary
        // text.
        assertEquals("{\"secondlimit\":\"5\",\"minutelimit\":\"\",\"hourlimit\":\"\",\"daylimit\":\"100\"}",
            params.loadPublicParameterFromCache("uploadlimitcontent"));
        assertEquals("每分钟限制下载30次", params.loadPublicParameterFromCache("downloadlimit"));
        assertEquals("{\"factoryqualifiedprefix\":\"\",\"appid\":\"bos\",\"servicename\":\"\"}",
            params.loadPublicParameterFromCache("managerservice"));
    }

    @Test
    void savedForbiddenTypesReachTheirSubFormAndSavedSizeIsNotReseeded() {
        // Values are seeded before the form opens, so the form has to read them back.
        params.savePublicParameters(java.util.Map.of("forbidfiletype", "exe,bat", "maxuploadsize", 20));
        String out = HostScript.run("open bos_attachment_serverparam", "click forbidfiletype");
        // The stored size of 20 is kept: opening the form writes no maxuploadsize value.
        assertFalse(out.contains("value maxuploadsize"), out);
        assertTrue(out.contains("value entryentity[0].textfield = exe") && out.contains("value entryentity[1].textfield = bat"), out);
    }

    @Test
    void limitsThatAreNotPositiveIntegersAreRefused() {
        // A negative hour limit is refused with an error, and the sub-form returns no data.
        String out = HostScript.run("open bos_attachment_serverparam", "click uploadlimit", "set hourlimit -1", "click btnok");
        assertTrue(out.contains("notification[error] “每小时限制上传次数”字段值类型为正整数。"), out);
        assertFalse(out.contains("data returned"), out);
        // This run continues the same open sub-form. A limit of 0 is accepted; the sub-form
        // returns empty data and closes.
        out = HostScript.run("set hourlimit 0", "click btnok");
        assertTrue(out.contains("data returned {}") && out.contains("form closed bos_attach_uploadlimit"), out);
    }

    @Test
    void previewServiceNeedsItsConnectionFieldsOnlyWhenChosen() {
        // With preview type 1, the connection fields are filled but the request address is not, so
        // confirming is refused.
        String out = HostScript.run("open bos_attachment_serverparam", "click previewconfig", "set previewtype 1",
            "set clientid app", "set clientsecret s", "set tid t", "set uid u", "set tidsecret ts", "click btnok");
        assertTrue(out.contains("notification[error] 请求地址不能为空。") && !out.contains("data returned"), out);
        // Under type 0 the same form confirms without an address, and the config is returned as
        // JSON.
        out = HostScript.run("set previewtype 0", "click btnok");
        assertTrue(out.contains("value previewconfig = {") && out.contains("\"previewtype\":\"0\""), out);
    }
}
