/*
 * JAXB binds it to the printtpl root, with data as a child element and each resource as a repeated
 * resource element, and an import reads such a file back into the same fields.
 */
package kd.bos.print.business.metedata.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One exported template: its stored JSON and its resource files with their bytes.
 */
@XmlRootElement(name = "printtpl")
public class PrintTplMetaXml {

    private String data;

    private List<TplResource> resources;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @XmlElement(name = "resource")
    public List<TplResource> getResources() {
        return resources;
    }

    public void setResources(List<TplResource> resources) {
        this.resources = resources;
    }
}
