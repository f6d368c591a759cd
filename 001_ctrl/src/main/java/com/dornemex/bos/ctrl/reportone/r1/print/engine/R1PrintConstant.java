/*
 * Holds the node type names for print widgets: page, text, currency, picture, data grid, layout
 * grid and loop area.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine;

public final class R1PrintConstant {
	/**主页面。*/
	public static final String NODE_PAGE="Page";
	
	/**文本框对象。*/
	public static final String NODE_TEXT="Text";
	
	/**精度框对象。*/
	public static final String NODE_CURRENCY="Currency";
	
	/**图片对象。*/
	public static final String NODE_PICTURE="Picture";
	
	/**多行数据输出对象。*/
	public static final String NODE_DATAGRID="DataGrid";
	
	/**多行系列输出对象*/
	public static final String NODE_LAYOUTGRID="LayoutGrid";
	
	/**环域*/
	public static final String NODE_LOOPAREA="LoopArea";
	
	/**
	 * Private constructor, so the class only serves its constants.
	 */
	private R1PrintConstant(){
	}
}
