/*
 * Exercises PrintMetadataUtil on the demo template JSON. It checks a round trip through
 * parseMetadata and toString, the validation messages for bad keys, names, positions and data
 * sources, and the merging of one language's values into stored ones. content() reads the template
 * afresh on each call, so every case changes its own copy and starts from the unmodified file.
 * control() finds a control on the first page by its key, and refused() runs a zh_CN parse that
 * must throw KDBizException and returns the exception's message.
 */
package kd.bos.print.business.metedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;

class PrintMetadataUtilTest {

    private static JSONObject content() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/print/demo-template.json")), "UTF-8"));
    }

    private static JSONObject control(JSONObject content, String key) {
        // Only the first page is searched; a key missing there throws IllegalArgumentException
        // naming the key, so a renamed control fails the test instead of leaving the JSON
        // unchanged.
        for (Object c : content.getJSONArray("pages").getJSONArray(0)) {
            if (key.equals(((JSONObject) c).getString("key"))) {
                return (JSONObject) c;
            }
        }
        throw new IllegalArgumentException(key);
    }

    private static String refused(JSONObject content) {
        // The parse always uses zh_CN; if it succeeds, assertThrows itself fails the test.
        return assertThrows(KDBizException.class, () -> PrintMetadataUtil.parseMetadata(content, "zh_CN")).getMessage();
    }

    @Test
    void theStoredJsonReadsBackIntoTheSameControlsInEveryLanguage() throws Exception {
        PrintMetadata saved = PrintMetadataUtil.parseMetadata(content(), "zh_CN");
        // The single-argument overload parses the text that toString produced, so this line and
        // the equality at the end check that saving and reading back lose nothing.
        PrintMetadata read = PrintMetadataUtil.parseMetadata(saved.toString());
        List<Control> page = read.getPages().get(0);
        assertEquals("演示单模板", read.getName().get("zh_CN"));
        assertEquals(297f, read.getPaper().getHeight());
        Text amount = (Text) page.stream().filter(c -> "amount".equals(c.getKey())).findFirst().get();
        assertTrue(amount.isUppercase() && "Amount".equals(amount.getTextFormat()));
        // Positions are kept per language, so x is read through the zh_CN key and compared as an
        // int, whatever Number type the parser produced.
        assertEquals(90, ((Number) amount.getX().get("zh_CN")).intValue());
        assertTrue(page.stream().anyMatch(c -> c instanceof DataGridCell && "qty".equals(((DataGridCell) c).getBindField())));
        assertTrue(page.stream().anyMatch(c -> c instanceof LayoutGridColumn && ((LayoutGridColumn) c).getColumnWidth().get("zh_CN") != null));
        assertTrue(page.stream().anyMatch(c -> c instanceof Barcode && ((Barcode) c).isShowLabel()));
        assertEquals(saved.toString(), read.toString());
    }

    @Test
    void validationRefusesWhatCannotBePrinted() throws Exception {
        JSONObject c = content();
        // A key of one space is refused like an empty one, so a blank value counts as missing.
        c.getJSONObject("paper").put("key", " ");
        assertTrue(refused(c).contains("模板编码不允许为空"));
        c = content();
        c.getJSONObject("paper").put("name", "");
        assertTrue(refused(c).contains("模板名称不允许为空"));
        c = content();
        control(c, "title").put("key", "");
        assertTrue(refused(c).contains("标识不允许为空"));
        c = content();
        // With y at 250 the title leaves the printable area; at 240 it stays inside the area but
        // reaches the header or footer band, which gives a different message.
        control(c, "title").put("y", 250);
        assertTrue(refused(c).contains("控件溢出画布可打印区域"));
        c = content();
        control(c, "title").put("y", 240);
        assertTrue(refused(c).contains("内容区控件溢出至页眉或页脚"));
        c = content();
        // A dataSource that names a form not listed in refDs is refused; the same object is reused
        // next, with only refDs added as a JSON array in a string, and then it parses and keeps
        // that dataSource.
        control(c, "customer").put("dataSource", "demo_customer");
        assertTrue(refused(c).contains("字段【客户.名称】的数据源不存在"));
        c.put("refDs", "[{\"formId\":\"demo_customer\"}]");
        assertEquals("demo_customer", ((Text) PrintMetadataUtil.parseMetadata(c, "zh_CN").getPages().get(0).stream()
            .filter(x -> "customer".equals(x.getKey())).findFirst().get()).getDataSource());
    }

    @Test
    void aTranslationIsMergedWithTheValuesOfTheOtherLanguages() throws Exception {
        JSONObject c = content();
        PrintMetadata zh = PrintMetadataUtil.parseMetadata(c, "zh_CN");
        // The zh_CN locale values from toDesignerMetadata are serialized and read back as plain
        // nested maps, the form that mergeMetedata takes as stored values.
        Map<String, Map<String, Object>> stored = JSON.parseObject(
            kd.bos.print.api.utils.SerializeUtils.toJsonString(PrintMetadataUtil.toDesignerMetadata(zh, "zh_CN").getLocaleValueMap()), Map.class);
        control(c, "title").put("bindText", "Demo print bill");
        // The changed title text is parsed for en_US only; the merge then supplies the zh_CN value
        // from the stored map, as the assertions below show.
        PrintMetadata en = PrintMetadataUtil.parseMetadata(c, "en_US");
        PrintMetadataUtil.mergeMetedata(en, stored, "en_US");
        // get(0) relies on the title being the first control of the first page.
        Text title = (Text) en.getPages().get(0).get(0);
        assertEquals("打印演示单", title.getBindText().get("zh_CN"));
        assertEquals("Demo print bill", title.getBindText().get("en_US"));
    }
}
