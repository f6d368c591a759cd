package com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.xmltrans.IObjectXmlTrans;

/**
 * Makes one kind of designed object; its translator reads that kind from a template.
 */
public interface IAnObjectFactory {
	IObjectXmlTrans getXmlTrans();
}
