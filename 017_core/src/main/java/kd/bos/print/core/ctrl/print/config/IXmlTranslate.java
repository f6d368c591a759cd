package kd.bos.print.core.ctrl.print.config;

import org.jdom.Element;

/**
 * Reads an object of one kind from its XML element.
 */
public interface IXmlTranslate {
    Object fromXmlElement(Element xml);
}
