package com.dornemex.bos.ctrl.reportone.r1.common.designercore.gui.core;

/**
 * A group of the designer's toolbox.
 */
public class ToolboxGroup {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
