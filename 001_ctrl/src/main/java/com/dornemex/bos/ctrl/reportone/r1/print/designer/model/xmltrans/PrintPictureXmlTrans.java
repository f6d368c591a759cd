/*
 * Builds a picture object from a picture control, with its shared attributes, bounds and data
 * binding.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.Picture;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads a picture: an image by its address, or from a field of a data set.
 */
public class PrintPictureXmlTrans extends AbstractR1PrintXmlTrans {

	public PrintPictureXmlTrans(IAnObjectFactory factory) {
		super(factory);
	}

	@Override
	protected boolean isMatch(BaseControl<?> control) {
		return control instanceof Picture;
	}

	@Override
	protected IReportObject fromXml(BaseControl<?> node) {
		Picture picture = (Picture) node;
		PictureObject ro = new PictureObject();
		loadObjectCommon(node, ro);
		ro.setDatasource(picture.getDataSource());
		// With a blank data set and a bind text present, the bind text's locale value is used. In
		// every other case, including a blank data set with no bind text, the bind field is used.
		// The data set itself is copied as given, blank or not.
		ro.setBindField(StringUtils.isBlank(picture.getDataSource()) && picture.getBindText() != null
				? picture.getBindText().getLocaleValue() : picture.getBindField());
		return ro;
	}
}
