/*
 * Exports a print template's image resources from the bos_print_meta list as an XML file. The host
 * is reset and seeded before each test.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;

class PrintMetaListPluginTest {

    @BeforeEach
    void reset() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
    }

    @Test
    void theImagesOfATemplateAreExportedAsAnXmlDataFile() throws Exception {
        String out = HostScript.run("open bos_print_meta", "select tpl01", "item exportsource");
        // tpl01 has no resources, so the export only gives a tip.
        assertTrue(out.contains("notification[tip] 当前模版没有资源文件，无需导出。"), out);
        // Binds the uploaded logo to tpl02 with rcId 9000000001, which the exported XML carries as
        // its pkcol value.
        out = HostScript.run("post /image/uploadImage.do file=@examples/files/logo.png",
            "call kd.bos.print.business.service.BosPrintBusinessServiceImpl saveFile {\"printtplid\":\"tpl02\",\"fileName\":\"logo.png\",\"url\":\"${url}\",\"rcId\":9000000001}",
            "select tpl02", "item exportsource", "get ${openedUrl}");
        assertTrue(out.contains("downloaded") && out.contains("演示单简版.xml"), out);
        // The file is read back from target/out under the template's name.
        String xml = new String(Files.readAllBytes(Paths.get("target/out/演示单简版.xml")), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<resources><item><data>") && xml.contains("<pkcol><value>9000000001</value></pkcol>"), xml);
    }
}
