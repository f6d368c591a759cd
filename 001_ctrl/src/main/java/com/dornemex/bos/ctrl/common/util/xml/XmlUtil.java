/*
 * Parses an XML stream with JDOM and hands back its root element.
 */
package com.dornemex.bos.ctrl.common.util.xml;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads XML configuration files.
 */
public class XmlUtil {

	private XmlUtil() {
	}

	public static Element loadXmlStream(InputStream in) throws IOException, JDOMException {
		SAXBuilder builder = new SAXBuilder();
		// Any document that carries a DOCTYPE declaration fails to parse, because that feature is
		// switched on.
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return builder.build(in).getRootElement();
	}
}
