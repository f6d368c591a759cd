/*
 * Turns a band control into a header or footer object. Shared attributes and bounds are set first,
 * then the band's children are read through the reader that read stored.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans;

import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;

import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.Footer;
import kd.bos.print.core.model.designer.HeaderFooterObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a header or footer band with the controls it holds.
 */
public class PrintFooterXmlTrans extends AbstractR1PrintXmlTrans {

	public PrintFooterXmlTrans(IAnObjectFactory factory) {
		super(factory);
	}

	@Override
	protected boolean isMatch(BaseControl<?> control) {
		return control instanceof Footer;
	}

	@Override
	protected IReportObject fromXml(BaseControl<?> node) throws R1Exception {
		// Only the exact type "Header" makes a header; any other type, null included, makes a
		// footer.
		HeaderFooterObject band = new HeaderFooterObject(
				"Header".equals(node.getType()) ? HeaderFooterObject.TYPE_HEADER : HeaderFooterObject.TYPE_FOOTER);
		loadObjectCommon(node, band);
		// Children are loaded into the band only after the band's own attributes and bounds are
		// set.
		r1Reader.loadContainer(r1Reader, (BaseContainer<?>) node, null, band, null);
		return band;
	}
}
