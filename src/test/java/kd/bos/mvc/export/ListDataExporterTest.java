/*
 * Checks ListDataExporter without a host. One test parses an ExportWriterFormat list from JSON and
 * reads back the field names, entity captions, header text and column style that the constructor
 * lays out. The other checks isDecimalTooBig on three strings.
 */
package kd.bos.mvc.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.service.metadata.export.ExportWriterFormat;

class ListDataExporterTest {

    /** Entry blocks start where the format says; a base-data field takes its shown properties, a flex field 24 columns. */
    @Test
    void headerColumnsFollowTheFormat() {
        // Bill b starts at column 0 with no, then org's two base-data columns, then aux's 24
        // columns from flex(). That fills columns 0 to 26, so entry e's col of 27 puts qty right
        // after.
        String json = "[{\"name\":\"b\",\"displayName\":\"B\",\"col\":0,\"fields\":[\"no\",\"org\",\"aux\"],"
            + "\"properties\":{\"no\":{\"DisplayName\":\"No\",\"MustInput\":true},\"org\":{\"DisplayName\":\"Org\",\"InputType\":\"basedata\"},"
            + "\"aux\":{\"DisplayName\":\"Aux\",\"InputType\":\"flex\"}},"
            + "\"flexColumn\":{\"org\":[\"org.number\",\"org.name\"],\"aux\":" + JSON.toJSONString(flex()) + "},"
            + "\"flexColumnDisplay\":{\"org\":[\"Org.N\",\"Org.M\"],\"aux\":" + JSON.toJSONString(flex()) + "},"
            + "\"flexColumnDesc\":{\"org\":[],\"aux\":[]},"
            + "\"next\":[{\"name\":\"e\",\"displayName\":\"E\",\"col\":27,\"fields\":[\"qty\"],\"properties\":{\"qty\":{\"DisplayName\":\"Qty\","
            + "\"InputType\":\"decimal\",\"DecimalFormat\":{\"precision\":2}}},\"flexColumn\":{},\"flexColumnDisplay\":{},\"flexColumnDesc\":{},\"next\":[]}]}]";
        List<ExportWriterFormat> formats = JSON.parseArray(json, ExportWriterFormat.class);
        ListDataExporter exporter = new ListDataExporter("sheet1", formats, false);
        // Entity captions are keyed by start column and read as display name, " # ", name.
        assertEquals("E # e", exporter.getStyles().getEntities().get(27));
        assertEquals("org.name", exporter.getStyles().getFieldnames().get(2));
        // Column 26 is 3 + 23, the last of flex()'s 24 entries.
        assertEquals("aux.name8", exporter.getStyles().getFieldnames().get(26));
        assertEquals("qty", exporter.getStyles().getFieldnames().get(27));
        // MustInput puts the leading asterisk on the caption, which sits in row 3.
        assertEquals("*No", exporter.getRow(3).getCell(0).getStringCellValue());
        // precision 2 becomes the 0.00 column style on qty's column 27.
        assertEquals("0.00", exporter.getRow(0).getSheet().getColumnStyle(27).getDataFormatString());
    }

    /**
     * Eight dimensions, each a dim, number and name triple; i = 7 fills indexes 21 to 23.
     */
    private static String[] flex() {
        String[] cols = new String[24];
        for (int i = 0; i < 8; i++) {
            cols[i * 3] = "aux.dim" + (i + 1);
            cols[i * 3 + 1] = "aux.number" + (i + 1);
            cols[i * 3 + 2] = "aux.name" + (i + 1);
        }
        return cols;
    }

    /** More than 15 significant digits (sign, point and trailing zeros aside) cannot be a number cell. */
    @Test
    void decimalTooBig() {
        // Exactly fifteen digits, as the sign, the point and the trailing zeros are not counted.
        assertFalse(ListDataExporter.isDecimalTooBig("-123456789012345.000"));
        // Sixteen significant digits, ten before the point and six after.
        assertTrue(ListDataExporter.isDecimalTooBig("1234567890.123456"));
        assertFalse(ListDataExporter.isDecimalTooBig("100.00"));
    }
}
