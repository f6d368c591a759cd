/*
 * Text node that stores any value and writes it through toString under a value element, after the
 * common attributes; it takes no children.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import org.jdom.Element;

/**
 * A text cell.
 */
public class XlsLabelCell extends AbstractXlsNode {
    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void addNode(IXlsNode node) {
        throw new UnsupportedOperationException("a text cell holds no children");
    }

    @Override
    public Element toXml() {
        Element text = new Element("text");
        text.addContent(commonXml());
        // A null value is written as empty text, not as the string null.
        text.addContent(new Element("value").setText(value == null ? "" : value.toString()));
        return text;
    }
}
