/*
 * Builds a diagonal-header description from an XML element: its Text children in document order,
 * and its style looked up by id in the given map.
 */
package kd.bos.print.core.ctrl.kdf.util.render.splitrectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

import org.jdom.Element;

/**
 * Reads a diagonal header: {@code <DiagonalHeader style="styleId"><Text>..</Text>...</DiagonalHeader>}.
 */
public class TableSplitRectInfoXml {

    private TableSplitRectInfoXml() {
    }

    public static AbstractTableSplitRectInfo fromXml(Element xml, Map styles) {
        List<String> texts = new ArrayList<>();
        // Only direct Text children count; an element with none gives an empty list.
        for (Object text : xml.getChildren("Text")) {
            texts.add(((Element) text).getText());
        }
        String styleId = xml.getAttributeValue("style");
        // A missing style attribute, a null map or an unknown id each give a null style.
        Style style = styleId != null && styles != null ? (Style) styles.get(styleId) : null;
        // The base class is abstract, so an empty anonymous subclass is created.
        return new AbstractTableSplitRectInfo(texts, style) {
        };
    }
}
