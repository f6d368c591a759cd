/*
 * Tests the print export path, in which a template's related data source is read through the
 * bill's join field and narrowed by its filter condition. The helper loads the example template
 * and adds a related-source definition and a text element bound to that source. It writes the
 * template and a task file under target/tmp, then runs the print through HostScript. It reads back
 * the first page's text from the PDF that the task file's name selects. The test compares an
 * unfiltered run with one whose filter matches no customer.
 */
package kd.bos.print.service.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;
import kd.bos.print.core.utils.PdfPages;

class ExportServiceTest {

    @BeforeEach
    void reset() {
        // The resource root is set before the reset and the seed load so that both read from
        // examples; each test starts from the same seeded templates.
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
    }

    /**
     * Prints bill 1001 with a template whose text shows the customer's phone from the related
     * data source demo_customer (joined on the bill's customer), under the filter condition given.
     */
    private static String printRelated(String filterCondition) throws IOException {
        Path dir = Files.createDirectories(Paths.get("target", "tmp"));
        JSONObject tpl = JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/print/demo-template.json")),
            StandardCharsets.UTF_8));
        // The true flag makes fastjson keep the keys in insertion order in the serialized
        // definition.
        JSONObject ref = new JSONObject(true);
        ref.put("formId", "demo_customer");
        // The join is written as a JSON string inside the definition: the bill's customer field is
        // compared with "=" to the customer's id.
        ref.put("unionfield", "{\"mainunionfield\":\"customer\",\"combofield\":\"=\",\"importunionfield\":\"id\"}");
        ref.put("filtercondition", filterCondition);
        // refDs is stored as a serialized JSON array string, not as a nested array.
        tpl.put("refDs", new JSONArray().fluentAdd(ref).toJSONString());
        JSONObject phone = JSON.parseObject("{\"id\":\"t_phone\",\"key\":\"phone\",\"type\":\"Text\",\"parentId\":\"tpl01\","
            + "\"x\":90,\"y\":35,\"width\":80,\"height\":8,\"textFormat\":\"Text\",\"printAtPage\":\"All\",\"bindText\":\"\","
            + "\"dataSource\":\"demo_customer\",\"dsType\":\"Ref\",\"bindField\":\"phone\",\"viewText\":\"客户资料.电话\"}");
        // The phone element is appended to the element list of the first page, next to the
        // template's own elements.
        tpl.getJSONArray("pages").getJSONArray(0).add(phone);
        Files.write(dir.resolve("related.json"), tpl.toJSONString().getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("related-tasks.json"), ("[{\"formId\":\"demo_printbill\",\"pkIds\":[1001],\"printType\":\"billForm\","
            + "\"template\":\"target/tmp/related.json\"}]").getBytes(StandardCharsets.UTF_8));
        // The task file references the template path written above; its own name, related-tasks,
        // also names the output PDF that is read below.
        String out = HostScript.run("print target/tmp/related-tasks.json");
        assertTrue(out.contains("PDF of 1 pages"), out);
        // Only the first page's text is returned, which is enough because the run must report
        // exactly one page.
        return PdfPages.read(Files.readAllBytes(Paths.get("target", "out", "related-tasks.pdf"))).texts.get(0);
    }

    /** A related data source is read by the bill's join field, and its filter condition narrows it further. */
    @Test
    void relatedDataFollowsTheJoinAndTheFilterCondition() throws IOException {
        // A null condition means only the join applies, so bill 1001's customer row supplies the
        // phone.
        String joined = printRelated(null);
        assertTrue(joined.contains("0755-1234") && joined.contains("PB-001"), joined);
        // A filter on customer number C999 leaves no customer row, so the phone disappears while
        // the bill's own text, such as its number, still prints.
        String filtered = printRelated("{\"filterRow\":[{\"fieldName\":\"number\",\"compareType\":\"=\",\"value\":\"C999\"}]}");
        assertFalse(filtered.contains("0755-1234"), filtered);
        assertTrue(filtered.contains("PB-001"), filtered);
    }
}
