// Stand-in for the platform's warning object XML: a level is written as its difference from its parent level
// (only the values it changes; against no parent, all of them), and read back on top of the parent.
package kd.bos.metadata.earlywarn.warn;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;

public class EarlyWarnTemplate {
    private static final String ROOT = "EarlyWarn";

    /** The level's values by element name; plug-in lists as lists. */
    private static Map<String, Object> values(EarlyWarnMetadata meta) {
        EarlyWarnElement e = meta.getWarnElement();
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("Number", meta.getNumber() == null ? "" : meta.getNumber());
        v.put("Name", meta.getName() == null || meta.getName().getLocaleValue() == null ? "" : meta.getName().getLocaleValue());
        v.put("DataSource", e.getDataSourceId());
        v.put("ConditionForm", e.getConditionFormId());
        v.put("DataSourcePlugins", e.getDataSources());
        v.put("WriteOutPlugins", e.getWriteOuts());
        v.put("MessageCompilerPlugins", e.getMessageCompilers());
        v.put("MessageHandlerPlugins", e.getMessageHandlers());
        v.put("CustomReceiverPlugins", e.getCustomReceivers());
        return v;
    }

    public String buildDiffXml(EarlyWarnMetadata meta, EarlyWarnMetadata parent, boolean keepEqual) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            Map<String, Object> base = parent == null ? null : values(parent);
            for (Map.Entry<String, Object> v : values(meta).entrySet()) {
                if (keepEqual || base == null || !Objects.equals(JSON.toJSONString(v.getValue()), JSON.toJSONString(base.get(v.getKey())))) {
                    Element el = doc.createElement(v.getKey());
                    if (v.getValue() instanceof List) {
                        for (Object o : (List<?>) v.getValue()) {
                            EWPlugin p = (EWPlugin) o;
                            Element pe = doc.createElement("Plugin");
                            pe.setAttribute("className", p.getClassName() == null ? "" : p.getClassName());
                            pe.setAttribute("enabled", String.valueOf(p.isEnabled()));
                            pe.setAttribute("description", p.getDescription() == null ? "" : p.getDescription());
                            el.appendChild(pe);
                        }
                    } else {
                        el.setTextContent(v.getValue().toString());
                    }
                    root.appendChild(el);
                }
            }
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The level the XML describes: the parent's values (none: blank ones) with the XML's put over them. */
    public EarlyWarnMetadata getMetadata(String xml, EarlyWarnMetadata parent) {
        Element root;
        try {
            javax.xml.parsers.DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the error reaches the caller, not the console
            builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a warning object XML: " + e.getMessage(), e);
        }
        if (!ROOT.equals(root.getTagName())) {
            throw new IllegalArgumentException("not a warning object XML: <" + root.getTagName() + ">");
        }
        Map<String, Object> v = values(parent == null ? new EarlyWarnMetadata() : parent);
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !v.containsKey(n.getNodeName())) {
                continue;
            }
            if (v.get(n.getNodeName()) instanceof List) {
                List<EWPlugin> plugins = new ArrayList<>();
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        EWPlugin p = new EWPlugin();
                        p.setClassName(((Element) c).getAttribute("className"));
                        p.setEnabled(Boolean.parseBoolean(((Element) c).getAttribute("enabled")));
                        p.setDescription(((Element) c).getAttribute("description"));
                        plugins.add(p);
                    }
                }
                v.put(n.getNodeName(), plugins);
            } else {
                v.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        meta.setNumber((String) v.get("Number"));
        meta.setName(new LocaleString((String) v.get("Name")));
        EarlyWarnElement e = meta.getWarnElement();
        e.setDataSourceId((String) v.get("DataSource"));
        e.setConditionFormId((String) v.get("ConditionForm"));
        e.setDataSources(plugins(v, "DataSourcePlugins"));
        e.setWriteOuts(plugins(v, "WriteOutPlugins"));
        e.setMessageCompilers(plugins(v, "MessageCompilerPlugins"));
        e.setMessageHandlers(plugins(v, "MessageHandlerPlugins"));
        e.setCustomReceivers(plugins(v, "CustomReceiverPlugins"));
        return meta;
    }

    @SuppressWarnings("unchecked")
    private static List<EWPlugin> plugins(Map<String, Object> v, String key) {
        return new ArrayList<>((List<EWPlugin>) v.get(key));
    }
}
