package com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.xmltrans;

import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io.IR1XmlRecursiveReader;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io.StyleCache;

import kd.bos.metadata.print.control.BaseControl;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * Reads one kind of control of a template into a designed object; null for other kinds.
 */
public interface IObjectXmlTrans {
	IReportObject read(IR1XmlRecursiveReader reader, BaseControl<?> control, StyleCache styleCache) throws R1Exception;
}
