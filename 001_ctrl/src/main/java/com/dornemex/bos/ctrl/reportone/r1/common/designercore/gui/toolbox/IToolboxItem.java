package com.dornemex.bos.ctrl.reportone.r1.common.designercore.gui.toolbox;

import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;

/**
 * An item of the designer's toolbox: a kind of object, and the factory that makes and reads it.
 */
public interface IToolboxItem {
	void setKey(String key);

	String getKey();

	IAnObjectFactory getAnObjectFactory();
}
