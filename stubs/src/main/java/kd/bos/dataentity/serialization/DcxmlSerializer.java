// Stand-in for the platform's XML serializer of metadata, for deploy files:
//   <DeployMetadata><Id/><MasterId/><DesignMetas><DesignFormMeta><Id/><Number/><Name/><ModelType/><Isv/><DevType/>
//   <BizappId/><BaseDataField/><Data/></DesignFormMeta></DesignMetas></DeployMetadata>
package kd.bos.dataentity.serialization;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.deploy.DeployMetadata;

public class DcxmlSerializer {
    private static final String[] FIELDS = {"Id", "Number", "Name", "ModelType", "Isv", "DevType", "BizappId", "BaseDataField", "Data"};
    private boolean ignorePk;

    /**
     * The binder is ignored in this stub, which reads and writes only the fixed DeployMetadata and
     * DesignFormMeta elements, unlike the platform's serializer, which resolves the types it
     * handles through its binder.
     */
    public DcxmlSerializer(Object binder) {
    }

    /**
     * The flag is stored but never read in this stub, so it changes no output, unlike the
     * platform's setting, which leaves key values of collection entries out.
     */
    public void setColloctionIgnorePKValue(boolean ignorePk) {
        this.ignorePk = ignorePk;
    }

    public Object deserializeFromString(String xml, Object target) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element root = doc.getDocumentElement();
            if (!"DeployMetadata".equals(root.getTagName())) {
                throw new IllegalArgumentException("not a deploy file: " + root.getTagName());
            }
            DeployMetadata deploy = new DeployMetadata();
            deploy.setId(text(root, "Id"));
            deploy.setMasterId(text(root, "MasterId"));
            NodeList metas = root.getElementsByTagName("DesignFormMeta");
            for (int i = 0; i < metas.getLength(); i++) {
                Element m = (Element) metas.item(i);
                DesignMeta meta = new DesignMeta();
                meta.setId(text(m, "Id"));
                meta.setNumber(text(m, "Number"));
                meta.setName(text(m, "Name"));
                meta.setModelType(text(m, "ModelType"));
                meta.setIsv(text(m, "Isv"));
                meta.setDevType(text(m, "DevType"));
                meta.setBizappId(text(m, "BizappId"));
                meta.setBaseDataField(text(m, "BaseDataField"));
                meta.setData(text(m, "Data"));
                deploy.getDesignMetas().add(meta);
            }
            return deploy;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("deploy file not readable: " + e.getMessage(), e);
        }
    }

    /** The child element's text (a direct child), or null. */
    private static String text(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    /**
     * The base is ignored in this stub, so every non-null field is written in full, unlike the
     * platform's serializer, which writes only what differs from the base.
     */
    public String serializeToString(Object value, Object base) {
        DeployMetadata deploy = (DeployMetadata) value;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("DeployMetadata");
            doc.appendChild(root);
            add(doc, root, "Id", deploy.getId());
            add(doc, root, "MasterId", deploy.getMasterId());
            Element metas = doc.createElement("DesignMetas");
            root.appendChild(metas);
            for (DesignMeta meta : deploy.getDesignMetas()) {
                Element m = doc.createElement("DesignFormMeta");
                metas.appendChild(m);
                String[] values = {meta.getId(), meta.getNumber(), meta.getName(), meta.getModelType(), meta.getIsv(),
                    meta.getDevType(), meta.getBizappId(), meta.getBaseDataField(), meta.getData()};
                for (int i = 0; i < FIELDS.length; i++) {
                    add(doc, m, FIELDS[i], values[i]);
                }
            }
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void add(Document doc, Element parent, String tag, String value) {
        if (value != null) {
            Element e = doc.createElement(tag);
            e.setTextContent(value);
            parent.appendChild(e);
        }
    }
}
