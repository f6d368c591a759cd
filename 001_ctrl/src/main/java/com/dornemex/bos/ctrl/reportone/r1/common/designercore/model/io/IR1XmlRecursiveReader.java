package com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io;

import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;

import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ICompositeContainer;
import kd.bos.print.core.model.designer.common.IContainer;

/**
 * Reads the controls a container of a template holds into a designed container (the page when
 * the template itself is given).
 */
public interface IR1XmlRecursiveReader {
	void loadContainer(IR1XmlRecursiveReader reader, BaseContainer<?> node, ICompositeContainer compositeContainer,
			IContainer container, PrintMetadata meta) throws R1Exception;
}
