/*
 * A toolbox entry for the print designer that is also its own object factory. Its key picks which
 * control translator getXmlTrans builds, and each translator is handed this item back as its
 * factory.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.gui.toolbox;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.gui.toolbox.IToolboxItem;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.xmltrans.IObjectXmlTrans;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.PrintFooterXmlTrans;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.PrintPictureXmlTrans;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.PrintTextXmlTrans;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.grid.PrintDataGridXmlTrans;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.grid.PrintLayoutGridXmlTrans;

/**
 * An object of the print designer's toolbox; its key is the kind of control (Text, Picture,
 * DataGrid, LayoutGrid, Footer) its translator reads.
 */
public class PrintToolboxItem implements IToolboxItem, IAnObjectFactory {
	/**
	 * Must be set through setKey before getXmlTrans is called, because the switch there reads it.
	 */
	private String key;

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public IAnObjectFactory getAnObjectFactory() {
		return this;
	}

	@Override
	public IObjectXmlTrans getXmlTrans() {
		// Keys are compared case-sensitively, so "text" in lower case throws
		// IllegalArgumentException. A null key makes this switch throw NullPointerException. Each
		// call builds a new translator.
		switch (key) {
			case "Text":
				return new PrintTextXmlTrans(this);
			case "Picture":
				return new PrintPictureXmlTrans(this);
			case "DataGrid":
				return new PrintDataGridXmlTrans(this);
			case "LayoutGrid":
				return new PrintLayoutGridXmlTrans(this);
			case "Footer":
				return new PrintFooterXmlTrans(this);
			default:
				throw new IllegalArgumentException("no translator for " + key);
		}
	}
}
