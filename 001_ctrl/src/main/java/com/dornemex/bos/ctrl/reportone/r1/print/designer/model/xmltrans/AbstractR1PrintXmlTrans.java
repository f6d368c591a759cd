/*
 * Base of the control translators. read checks that a control is this translator's kind, stores
 * the reader and style cache, then hands the control to the subclass's fromXml. Subclasses fill
 * the shared id, key, visibility, style and bounds through loadObjectCommon or loadElementCommon,
 * which rely on the cache that read stored.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans;

import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io.IR1XmlRecursiveReader;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io.StyleCache;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.xmltrans.IObjectXmlTrans;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.model.designer.common.IElement;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads one kind of control of an old-style template: the control's id, style and place, then
 * what is special to its kind.
 */
public abstract class AbstractR1PrintXmlTrans implements IObjectXmlTrans {
	private final IAnObjectFactory factory;
	private StyleCache styleCache;
	protected IR1XmlRecursiveReader r1Reader;

	public AbstractR1PrintXmlTrans(IAnObjectFactory factory) {
		this.factory = factory;
	}

	public IAnObjectFactory getFactory() {
		return factory;
	}

	@Override
	public IReportObject read(IR1XmlRecursiveReader reader, BaseControl<?> control, StyleCache cache) throws R1Exception {
		// A control of another kind gives null rather than an error, and nothing is stored.
		if (!isMatch(control)) {
			return null;
		}
		// Both fields must be set before fromXml runs. loadElementCommon reads the cache, and the
		// footer translator uses the reader for the band's children.
		this.r1Reader = reader;
		this.styleCache = cache;
		return fromXml(control);
	}

	protected abstract boolean isMatch(BaseControl<?> control);

	protected abstract IReportObject fromXml(BaseControl<?> node) throws R1Exception;

	protected StyleCache getStyleCache() {
		return styleCache;
	}

	protected void loadObjectCommon(BaseControl<?> node, IReportObject ro) {
		loadElementCommon(node, ro);
		loadObjectLocation(node, ro);
	}

	protected void loadObjectLocation(BaseControl<?> node, IReportObject ro) {
		ro.setXLom(parseInt(node.getX().toString()));
		ro.setYLom(parseInt(node.getY().toString()));
		ro.setWidthLom(parseInt(node.getWidth().toString()));
		ro.setHeightLom(parseInt(node.getHeight().toString()));
	}

	protected void loadElementCommon(BaseControl<?> node, IElement element) {
		if (node.getId() != null) {
			element.setId(node.getId());
		}
		element.setKey(node.getKey());
		element.setHide(node.isHidden());
		// The style is looked up by id only, so a control without an id leaves the element's style
		// untouched.
		StyleAttributes sa = node.getId() == null ? null : getStyleCache().getStyle(node.getId());
		if (sa != null) {
			element.setStyleAttribute(sa);
		}
	}

	/**
	 * Blank text gives 0. Otherwise the trimmed text is read as a double and truncated toward
	 * zero, so " 12.7" gives 12 and "-3.9" gives -3. Text that is not a number throws
	 * NumberFormatException.
	 */
	protected static int parseInt(String value) {
		return StringUtils.isBlank(value) ? 0 : (int) Double.parseDouble(value.trim());
	}
}
