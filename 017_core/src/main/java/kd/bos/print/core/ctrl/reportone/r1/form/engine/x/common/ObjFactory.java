/*
 * Builds objects by type name from a table of type names to class names read out of an XML
 * configuration. loadTypesConfig must run first; until then, and for any unlisted name, newObject
 * returns null.
 */
package kd.bos.print.core.ctrl.reportone.r1.form.engine.x.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception.ConfigException;
import com.dornemex.bos.ctrl.reportone.r1.form.engine.x.common.exception.NewObjectException;

/**
 * Creates objects by type name from a configuration of the form
 * {@code <Types><Type name="Text" class="a.b.C"/></Types>}.
 */
public class ObjFactory {
    /**
     * Filled only by loadTypesConfig; several loads merge, and a repeated name keeps the last
     * class.
     */
    private final Map<String, String> types = new HashMap<>();

    /**
     * Takes every Type element below the root at any depth, and the parser rejects a document that
     * carries a DOCTYPE. A missing attribute reads as empty and stops the load, leaving the
     * entries read before it in place.
     */
    public void loadTypesConfig(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(in);
        NodeList list = doc.getDocumentElement().getElementsByTagName("Type");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String name = e.getAttribute("name");
            String className = e.getAttribute("class");
            if (name.isEmpty() || className.isEmpty()) {
                throw new ConfigException("type without name or class in the object factory config");
            }
            types.put(name, className);
        }
    }

    public Object newObject(String type) {
        String className = types.get(type);
        // no object for a type the config does not name: the caller chooses its default (the HTML exporter's)
        if (className == null) {
            return null;
        }
        try {
            // Each call builds a fresh object through the no-argument constructor.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new NewObjectException("can not create " + className + " for type " + type + ": " + e);
        }
    }
}
