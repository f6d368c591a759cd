package kd.bos.print.core.execute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.HostScript;
import kd.bos.host.Seed;
import kd.bos.print.core.utils.PdfPages;

/**
 * A template with a rich-text control printed through HTML by the rendering service, alone and
 * beside a plain template, as the launcher runs it (examples/print-rich.txt); the PDFs read back.
 */
class HtmlPrintEngineTest {

    private static String noBlanks(String text) {
        return text.replaceAll("\\s+", "");
    }

    @Test
    void richTextTemplatePrintsThroughHtmlAndMergesWithPlainPages() throws Exception {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("print-pdf");
        List<String> lines = Files.readAllLines(Paths.get("examples", "print-rich.txt"));
        String out = HostScript.run(lines.stream().filter(l -> !l.startsWith("#")).toArray(String[]::new));
        assertTrue(out.contains("PDF of 2 pages") && !out.contains("exception"), out);

        PdfPages rich = PdfPages.read(Files.readAllBytes(Paths.get("target", "out", "rich-text.pdf")));
        assertEquals(1, rich.count());
        String text = noBlanks(rich.texts.get(0));
        for (String s : new String[] {"PB-001", "1,234.50", "加粗段落：本单据由富文本控件打印", "物料数量", "螺丝100", "螺母200", "中文说明：感谢惠顾。"}) {
            assertTrue(text.contains(s), s + " in " + text);
        }
        assertEquals(1, (int) rich.images.get(0));
        // only the bold paragraph and the table's head are drawn bold (the stand-in 宋体 declares weight 300)
        assertEquals("加粗段落：本单据由富文本控件打印物料数量", rich.stroked.get(0));

        PdfPages merged = PdfPages.read(Files.readAllBytes(Paths.get("target", "out", "rich-and-plain.pdf")));
        assertEquals(2, merged.count());
        assertTrue(noBlanks(merged.texts.get(0)).contains("PB-002") && merged.texts.get(0).contains("第1/1页"), merged.texts.get(0));
        assertTrue(noBlanks(merged.texts.get(1)).contains("PB-001") && merged.texts.get(1).contains("感谢惠顾"), merged.texts.get(1));

        // a negative amount is a number on the rich-text page too
        HostScript.run("sql update t_demo_printbill set famount = -4321.5 where fid = 1001", "print examples/print/tasks/rich-text.json");
        text = noBlanks(PdfPages.read(Files.readAllBytes(Paths.get("target", "out", "rich-text.pdf"))).texts.get(0));
        assertTrue(text.contains("-4,321.50"), text);
    }

    @Test
    void ampersandAndCharacterReferencesPrintAsWritten() throws Exception {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("print-pdf");
        // the template's name, the bound bill number and the rich text hold an '&', a '<' and references as an editor
        // writes them
        String template = new String(Files.readAllBytes(Paths.get("examples", "print", "rich-template.json")), "UTF-8")
                .replace("中文说明：感谢惠顾。", "R&D&nbsp;&amp;&nbsp;QA：1&lt;2&copy;").replace("富文本演示单", "R&D 演示单");
        Files.createDirectories(Paths.get("target", "rich-amp"));
        Files.write(Paths.get("target", "rich-amp", "template.json"), template.getBytes("UTF-8"));
        Files.write(Paths.get("target", "rich-amp", "rich-amp.json"), ("[{\"formId\": \"demo_printbill\", \"pkIds\": [1001], "
                + "\"printType\": \"billForm\", \"template\": \"target/rich-amp/template.json\"}]").getBytes("UTF-8"));
        String out = HostScript.run("sql update t_demo_printbill set fbillno = 'A&B 1 < 2' where fid = 1001",
                "print target/rich-amp/rich-amp.json");
        assertTrue(out.contains("PDF of 1 pages") && !out.contains("exception"), out);

        String text = PdfPages.read(Files.readAllBytes(Paths.get("target", "out", "rich-amp.pdf"))).texts.get(0);
        assertTrue(text.contains("A&B 1 < 2"), text);
        assertTrue(text.contains("R&D\u00a0&\u00a0QA：1<2\u00a9"), text);
    }
}
