/*
 * Builds a text object from a text control: shared attributes and bounds, then the binding, then
 * format, precision and wrapping.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.Picture;
import kd.bos.metadata.print.control.Text;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a text: a field of a data set, or (with no data set) its text, which may be a formula.
 */
public class PrintTextXmlTrans extends AbstractR1PrintXmlTrans {

	public PrintTextXmlTrans(IAnObjectFactory factory) {
		super(factory);
	}

	@Override
	protected boolean isMatch(BaseControl<?> control) {
		// Controls that are also a Picture are refused here, even though they pass the Text test.
		return control instanceof Text && !(control instanceof Picture);
	}

	@Override
	protected IReportObject fromXml(BaseControl<?> node) {
		Text text = (Text) node;
		TextObject ro = new TextObject();
		loadObjectCommon(node, ro);
		ro.setDatasource(text.getDataSource());
		// With no data set and no bind text, the field becomes an empty string rather than null.
		if (StringUtils.isBlank(text.getDataSource())) {
			ro.setBindField(text.getBindText() == null ? "" : text.getBindText().getLocaleValue());
		} else {
			ro.setBindField(text.getBindField());
		}
		ro.setTextFormat(text.getTextFormat());
		ro.setFormat(text.getFormat());
		ro.setPrecision(text.getPrecision());
		// Wrapping text is marked to adjust its height.
		ro.setAdjustHeight(text.isWrap());
		return ro;
	}
}
