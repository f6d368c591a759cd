/*
 * Drives BosPrintBusinessServiceImpl through HostScript: each "call" command invokes a service
 * method by name with its arguments, and the assertions search the text output, which also holds
 * SQL results and HTTP responses. Before each test the host reads its resources from examples, is
 * reset and gets the print-templates seed. After each test richtext_print is cleared, because one
 * test sets it.
 */
package kd.bos.print.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class BosPrintBusinessServiceImplTest {
    /**
     * The trailing space separates the class from the method name and arguments appended to it.
     */
    private static final String SERVICE = "call kd.bos.print.business.service.BosPrintBusinessServiceImpl ";

    @BeforeEach
    void reset() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
    }

    @AfterEach
    void clear() {
        System.clearProperty("richtext_print");
    }

    @Test
    void theControlModelHasTheLanguagesFormatsAndTheTenantsOwnFonts() {
        String out = HostScript.run(SERVICE + "getDomainModel");
        // The model JSON follows the "returned " marker in the output; 9 is the length of that
        // marker.
        JSONObject model = JSON.parseObject(out.substring(out.indexOf("returned ") + 9).trim());
        assertEquals("中文简体", model.getJSONArray("Languages").getJSONObject(0).getString("Name"), out);
        assertEquals("yyyy-m-d", model.getJSONArray("DateFormats").getJSONObject(1).getString("Value"), out);
        assertEquals("[SimSun, SourceHanSans, LXGWWenKai]", model.getJSONArray("FontMapping").stream()
            .map(m -> ((JSONObject) m).getString("Code")).collect(Collectors.toList()).toString(), out);
        JSONObject commercial = model.getJSONArray("FontNames").getJSONObject(2);
        // The third font name is not a custom entry, and without richtext_print no RichText
        // control type is offered.
        assertTrue("方正楷体".equals(commercial.getString("Value")) && !commercial.getBooleanValue("IsCustom") && !out.contains("RichText"), out);
        // run executes its commands in order, so the property is already set when the second
        // getDomainModel runs.
        out = HostScript.run("call java.lang.System setProperty richtext_print true", SERVICE + "getDomainModel");
        assertTrue(out.contains("\"Type\":\"RichText\""), out);
    }

    @Test
    void resourceFilesAreKeptByUrlOrByBytesAndReadAndDeleted() {
        // The url in the upload's response fills ${url} in the next two commands, which save the
        // same image for stpl01 and for tpl01.
        String out = HostScript.run("post /image/uploadImage.do file=@examples/files/logo.png",
            SERVICE + "saveFile {\"printtplid\":\"stpl01\",\"fileName\":\"logo.png\",\"url\":\"${url}\",\"rcId\":9000000002}",
            SERVICE + "saveFile {\"printtplid\":\"tpl01\",\"fileName\":\"logo.png\",\"url\":\"${url}\",\"rcId\":9000000001}",
            "sql select fprinttplid, filetype, filesize, furl is not null as byurl, octet_length(fdata) as bytes from t_svc_printresource where filetype = 'png' order by fid",
            SERVICE + "getFileInfo 9000000001", SERVICE + "deleteFile 9000000001", SERVICE + "getFileInfo 9000000001");
        // Rows come ordered by fid: tpl01 keeps only the url and no stored bytes, while stpl01
        // holds the 1351 bytes themselves.
        assertTrue(out.contains("  tpl01 | png | 1351 | true | null\n  stpl01 | png | 1351 | false | 1351\n"), out);
        // getFileInfo shows the file's name and template before deleteFile, and returns an empty
        // object after it.
        assertTrue(out.contains("returned {}") && out.contains("fileName=logo.png") && out.contains("printtplid=tpl01"), out);
        out = HostScript.run(SERVICE + "saveFile {\"fileName\":\"logo.png\",\"url\":\"x\"}");
        assertTrue(out.contains("KDBizException: 模板id不能为空"), out);
    }

    @Test
    void pdfOfTwoBillsIsATempFileLink() {
        // ${returned} in the second command is the link that createPdfUrl returned; fetching it
        // checks the download.
        String out = HostScript.run(SERVICE + "createPdfUrl [{\"formId\":\"demo_printbill\",\"pkIds\":[1001,1002],\"pageId\":\"\","
            + "\"printType\":\"billForm\",\"tplId\":\"tpl01\"}] zh_CN", "get ${returned}");
        assertTrue(out.contains("returned http://localhost:8080/ierp/tempfile/print.do?"), out);
        assertTrue(out.contains("Content-Disposition: inline;filename*=UTF-8''demo_printbill.pdf") && out.contains("downloaded "), out);
    }
}
